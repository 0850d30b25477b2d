// Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk): the type number of payment requests/answers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
