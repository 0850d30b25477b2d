// Stand-in for Stripe's example-app PaymentFormFragment (com.stripe.example): card number, expiry
// month/year and CVC fields and a save button that hands the form to the hosting activity's
// saveCreditCard(PaymentForm).
package com.stripe.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PaymentFormFragment extends Fragment implements PaymentForm {
    private EditText mNumber;
    private EditText mMonth;
    private EditText mYear;
    private EditText mCvc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        mNumber = field(form, "Card number", 19);
        LinearLayout row = new LinearLayout(getActivity());
        form.addView(row);
        mMonth = field(row, "MM", 2);
        mYear = field(row, "YYYY", 4);
        mCvc = field(row, "CVC", 4);
        Button save = new Button(getActivity());
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().getClass().getMethod("saveCreditCard", PaymentForm.class)
                            .invoke(getActivity(), PaymentFormFragment.this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("the activity has no saveCreditCard(PaymentForm)", e);
                }
            }
        });
        form.addView(save);
        return form;
    }

    private EditText field(LinearLayout parent, String hint, int length) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setFilters(new android.text.InputFilter[] {new android.text.InputFilter.LengthFilter(length)});
        parent.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, length));
        return edit;
    }

    @Override
    public String getCardNumber() {
        return mNumber.getText().toString().trim();
    }

    @Override
    public String getCvc() {
        return mCvc.getText().toString().trim();
    }

    @Override
    public Integer getExpMonth() {
        return number(mMonth);
    }

    @Override
    public Integer getExpYear() {
        return number(mYear);
    }

    private static Integer number(EditText edit) {
        try {
            return Integer.valueOf(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
