/*
 * A form cell holding a title and one text entry whose validation method sets both the keyboard
 * input type and how the text is reformatted. When the entry loses focus, validateText rewrites
 * numeric text into the locale's integer, number, currency or percent form, and only then is
 * notifyUpdate called. intValue and floatValue parse the same text back, floatValue falling back
 * to currency or percent parsing, so formatted text reads back as the value it came from.
 * setReadOnly(true) replaces the editable layout with a two-line read-only one holding the same
 * title and value.
 */
package com.renveto.droplet.ui.cells;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renveto.droplet.R;

import java.text.NumberFormat;
import java.text.ParseException;

public class DataTextCell extends DataCell {

    /**
     * Values for setValidationMethod; text and note entries are never reformatted.
     */
    public static final int CELL_TYPE_TEXT =        0;
    public static final int CELL_TYPE_INTEGER =     1;
    public static final int CELL_TYPE_FLOAT =       2;
    public static final int CELL_TYPE_CURRENCY =    3;
    public static final int CELL_TYPE_PERCENT =     4;
    public static final int CELL_TYPE_NOTE =        5;

    /**
     * Kept so setReadOnly can inflate the read-only layout later.
     */
    private Context context = null;
    private EditText textField;
    private TextView titleField;
    /**
     * One of the CELL_TYPE constants; it is 0, plain text, until setValidationMethod is called.
     */
    private int validationMethod;

    /**
     * Assigned only once setReadOnly(true) has swapped layouts; null before that.
     */
    private TextView valueField;



    /**
     * Validation runs before notifyUpdate so whatever is notified sees the reformatted text.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            // Check for the current lost focus
            if(!hasFocus) {
                validateText();

                notifyUpdate();
            }
        }
    };

    public DataTextCell(Context context) {
        super(context);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.data_text_cell, this);

        textField = (EditText)findViewById(R.id.valueEditor);
        titleField = (TextView) findViewById(R.id.cellTitle);
        textField.setOnFocusChangeListener(focusListener);
    }

    /**
     * The title and text are read before removeAllViews discards the editable views. Passing false
     * only calls the base method and does not bring the editable layout back.
     */
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        if(readOnly) {
            CharSequence title = titleField.getText();
            Editable value = textField.getText();

            removeAllViews();
            LayoutInflater.from(context).inflate(R.layout.data_readonly_cell, this);
            titleField = (TextView) findViewById(android.R.id.text1);
            titleField.setText(title);
            valueField = (TextView) findViewById(android.R.id.text2);
            valueField.setText(value);
        }
    }

    /**
     * Rewrites the entry only when its formatted form differs, so text already in canonical form
     * is left alone. Empty text and a lone minus sign are kept so a partly typed value is not
     * turned into 0.
     */
    protected void validateText() {
        Editable editor = textField.getText();
        String value = editor.toString();

        switch(validationMethod) {
            case CELL_TYPE_TEXT:
                break;
            case CELL_TYPE_NOTE:
                break;
            case CELL_TYPE_INTEGER: {
                if(value != null) {
                    // In a US locale, 1234567 formats with grouping as 1,234,567; intValue strips
                    // the commas again, so the next pass leaves it unchanged. A fraction is
                    // truncated, so 12.9 becomes 12.
                    String numeric = NumberFormat.getIntegerInstance().format(intValue());
                    if (value.equals(""))
                        numeric = "";
                    if (value.equals("-"))
                        numeric = "-";
                    if (!numeric.equals(value)) {
                        editor.clear();
                        editor.append(numeric);
                    }
                }
            }
            break;
            case CELL_TYPE_FLOAT: {
                if(value != null) {
                    // The default number format keeps at most three fraction digits, so 3.14159
                    // becomes 3.142; -0 and a trailing decimal point stay as typed so entry can
                    // continue.
                    String numeric = NumberFormat.getNumberInstance().format(floatValue());
                    if (value.equals(""))
                        numeric = "";
                    if (value.equals("-"))
                        numeric = "-";
                    if (value.equals("-0"))
                        numeric = "-0";
                    if (value.endsWith("."))
                        numeric = value;
                    if (!numeric.equals(value)) {
                        editor.clear();
                        editor.append(numeric);
                    }
                }
            }
            break;
            case CELL_TYPE_CURRENCY: {
                if(value != null) {
                    // In a US locale 12.5 becomes $12.50; the plain parser in floatValue cannot
                    // read the symbol, so it falls back to the currency parser and the next pass
                    // finds the text unchanged.
                    String numeric = NumberFormat.getCurrencyInstance().format(floatValue());
                    if (value.equals(""))
                        numeric = "";
                    if (value.equals("-"))
                        numeric = "-";
                    if (value.equals("-0"))
                        numeric = "-0";
                    if (value.endsWith("."))
                        numeric = value;
                    if (!numeric.equals(value)) {
                        editor.clear();
                        editor.append(numeric);
                    }
                }
            }
            break;
            case CELL_TYPE_PERCENT: {
                if(value != null) {
                    // "50" parses to 0.5 in floatValue and formats back as "50%", so repeated
                    // validation is stable. Up to three fraction digits are kept, as in float mode,
                    // so "12.5" stays "12.5%".
                    NumberFormat percentFormat = NumberFormat.getPercentInstance();
                    percentFormat.setMaximumFractionDigits(3);
                    String numeric = percentFormat.format(floatValue());
                    if (value.equals(""))
                        numeric = "";
                    if (value.equals("-"))
                        numeric = "-";
                    if (value.equals("-0"))
                        numeric = "-0";
                    if (value.endsWith("."))
                        numeric = value;
                    if (!numeric.equals(value)) {
                        editor.clear();
                        editor.append(numeric);
                    }
                }
            }
            break;
        }
    }


    /**
     * Writes to the read-only value view once it exists, otherwise to the entry, then validates so
     * the text takes the current format.
     */
    public void setText(String text)
    {
        if(isReadOnly()) {
            valueField.setText(text);
        } else {
            textField.setText(text);
        }
        validateText();
    }


    public int getValidationMethod() {
        return validationMethod;
    }

    /**
     * Stores the method used by validateText and floatValue and sets the matching keyboard; text
     * already present is not reformatted until the next validation.
     */
    public void setValidationMethod(int method) {
        validationMethod = method;
        switch(method) {
            case CELL_TYPE_TEXT:
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case CELL_TYPE_INTEGER:
                textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case CELL_TYPE_FLOAT:
                textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case CELL_TYPE_CURRENCY:
                textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case CELL_TYPE_PERCENT:
                textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case CELL_TYPE_NOTE:
                // Note mode shows four lines, allows up to ten, and wraps instead of scrolling
                // sideways.
                textField.setSingleLine(false);
                textField.setInputType( InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                textField.setMaxLines(10);
                textField.setLines(4);
                textField.setHorizontallyScrolling(false);
                break;
        }
    }

    public TextView getTitleField() {
        return titleField;
    }

    public void setTitleField(TextView titleField) {
        this.titleField = titleField;
    }

    public String textValue() {
        return textField.getText().toString();
    }

    /**
     * Commas are removed first, so 1,234,567 reads as 1234567; empty or unparseable text,
     * including text led by a currency symbol, yields 0, and longValue drops any fraction.
     */
    public long intValue() {
        Number number = null;

        NumberFormat format = NumberFormat.getInstance();
        String text = textField.getText().toString();
        text = text.replace(",", ""); // Strip out commas

        try {
            number = format.parse(text);
        } catch (ParseException e) {
            number = null;
        }

        if(number != null)
            return number.longValue();
        return 0;
    }

    /**
     * The plain parser runs first and stops at the first character it cannot read, so in percent
     * mode 50% reads as 50 and is divided to 0.5. Only if that parse fails is the percent or
     * currency parser tried, and its result is not divided again because the division step comes
     * before the fallback. Text still unreadable yields 0.0.
     */
    public double floatValue() {
        Number number = null;

        NumberFormat format = NumberFormat.getInstance();
        try {
            number = format.parse(textField.getText().toString());
        } catch (ParseException e) {}

        if(number != null && validationMethod == CELL_TYPE_PERCENT)
            number = number.doubleValue() / 100.0;

        if(number == null) {
            switch(validationMethod) {
                case CELL_TYPE_PERCENT: {
                    NumberFormat percentFormat = NumberFormat.getPercentInstance();
                    try {
                        number = percentFormat.parse(textField.getText().toString());
                    } catch (ParseException e) {}
                }
                break;
                case CELL_TYPE_CURRENCY: {
                    NumberFormat currFormat = NumberFormat.getCurrencyInstance();
                    try {
                        number = currFormat.parse(textField.getText().toString());
                    } catch (ParseException e) {}
                }
                break;
            }
        }

        // Return value if there is one, in double precision so large entries keep their digits
        if(number != null)
            return number.doubleValue();
        return 0.0;
    }

    /**
     * Only moves focus to the entry; validation waits until focus leaves it.
     */
    @Override
    public void showEditor() {
        textField.requestFocus();
    }
}
