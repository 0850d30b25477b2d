// Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk): the outcome of a payment request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
