/*
 * Static helpers that turn raw strings from the rest of the app into display text: dates, amounts,
 * tax identifiers, months, currency labels and HTML for TextViews. Dates are read as "yyyy-MM-dd"
 * and rewritten into short or Spanish-month forms. Amounts are read with a dot as the decimal
 * separator and printed with German symbols, so "." groups thousands and "," marks decimals.
 * Several methods chain together: applyAmountFormat and applyAmountUsdFormat run formatAmount and
 * then getValue, and getFechaArribo relies on customDate, which relies on getMonthText. The only
 * shared state is the pattern and matcher pair, which validateEmail overwrites on every call.
 */
package com.norlezo.deposito.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.utils.Constantes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.WordUtils;

/**
 * Holds no instance state; every method is static, and the two mutable fields are only read back
 * within the same validateEmail call.
 */
public class StringHelper {

    /**
     * Recompiled and replaced on each validateEmail call, so its value only reflects the most
     * recent address checked.
     */
    private static Pattern pattern;
    private static Matcher matcher;
    /**
     * The local part allows letters, digits, underscore, hyphen and plus, with dot-separated
     * segments, and the address must end in a dot followed by at least two letters.
     */
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final String SHORT_DATE_PATTERN = "dd/MM";

    /**
     * A string holding only spaces is not empty here; only null or length zero count.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean validateEmail(final String email) {

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Rewrites "yyyy-MM-dd" as "dd/MM/yyyy"; text that does not parse is returned unchanged,
     * through both the catch and the final return.
     */
    public static String formatDate(String date) {
        String returnDate = date;
        try{
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd"); // define el formato original
            Date myDate = sfd.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            returnDate = sdf.format(myDate);
        }catch(ParseException exception){
            return returnDate;
        }
        return returnDate;
    }

    /**
     * "S/C" stands in for a missing value; otherwise the input needs at least ten characters in
     * the layout customDate expects.
     */
    public static String getFechaArribo(String date) {
        if (StringHelper.isEmpty(date)) {
            return "S/C";
        } else {
            return customDate(date);
        }
    }

    /**
     * US symbols force a dot separator, and "#.00" always prints two decimals but no leading zero,
     * so 0.5 gives ".50" and 3.14159 gives "3.14".
     */
    public static String comma2Decimals(double value) {
        DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat df = new DecimalFormat("#.00", symbol);
        return df.format(value);
    }

    /**
     * Matches the month against the localized resource strings, so the input must be in the same
     * language as the device; it returns null when no name matches, and it is the inverse of
     * getMonth.
     */
    public static String getMonthNumber(Context context, String month) {
        if (month.compareTo(context.getString(R.string.ene)) == 0) {
            return "01";
        } else if (month.compareTo(context.getString(R.string.feb)) == 0) {
            return "02";
        } else if (month.compareTo(context.getString(R.string.mar)) == 0) {
            return "03";
        } else if (month.compareTo(context.getString(R.string.abr)) == 0) {
            return "04";
        } else if (month.compareTo(context.getString(R.string.may)) == 0) {
            return "05";
        } else if (month.compareTo(context.getString(R.string.jun)) == 0) {
            return "06";
        } else if (month.compareTo(context.getString(R.string.jul)) == 0) {
            return "07";
        } else if (month.compareTo(context.getString(R.string.ago)) == 0) {
            return "08";
        } else if (month.compareTo(context.getString(R.string.sep)) == 0) {
            return "09";
        } else if (month.compareTo(context.getString(R.string.oct)) == 0) {
            return "10";
        } else if (month.compareTo(context.getString(R.string.nov)) == 0) {
            return "11";
        } else if (month.compareTo(context.getString(R.string.dic)) == 0) {
            return "12";
        } else
            return null;
    }

    /**
     * Any number outside 1 to 12 yields "N/A" instead of a resource string.
     */
    public static String getMonth(Context context, int month) {
        switch (month) {
            case 1:
                return context.getString(R.string.ene);
            case 2:
                return context.getString(R.string.feb);
            case 3:
                return context.getString(R.string.mar);
            case 4:
                return context.getString(R.string.abr);
            case 5:
                return context.getString(R.string.may);
            case 6:
                return context.getString(R.string.jun);
            case 7:
                return context.getString(R.string.jul);
            case 8:
                return context.getString(R.string.ago);
            case 9:
                return context.getString(R.string.sep);
            case 10:
                return context.getString(R.string.oct);
            case 11:
                return context.getString(R.string.nov);
            case 12:
                return context.getString(R.string.dic);
            default:
                return "N/A";
        }
    }

    /**
     * February always gives "29" whatever the year, and any code other than the listed ones,
     * including invalid ones, falls into the "30" branch.
     */
    public static String getLasDayOfMonth(String month) {
        switch (month) {
            case "01":
            case "03":
            case "05":
            case "07":
            case "08":
            case "10":
            case "12":
                return "31";
            case "02":
                return "29";
            default:
                return "30";
        }
    }

    /**
     * Only the exact code "ARS" gives the peso sign; every other code, including lowercase "ars",
     * gives "USD ", and a null code throws from compareTo.
     */
    public static String getCurrency(String currency) {
        if (currency.compareTo("ARS") == 0)
            return "$ ";
        else
            return "USD ";
    }

    /**
     * The span covers the whole text with no flags; an empty string still gets a zero-length span.
     */
    public static SpannableString highlightText(String text) {
        SpannableString spannableString = new SpannableString(text);
        BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(Color.YELLOW);
        spannableString.setSpan(bgColorSpan, 0, text.length(), 0);

        return spannableString;
    }

    /**
     * Expands a four-character shorthand colour by doubling each of the three digits after the
     * first character, so "#abc" becomes "#aabbcc"; the first character is ignored, and input
     * shorter than four characters throws.
     */
    public static String toHexa6(String hexa) {

        return "#" + Character.toString(hexa.charAt(1)) +
                Character.toString(hexa.charAt(1)) +
                Character.toString(hexa.charAt(2)) +
                Character.toString(hexa.charAt(2)) +
                Character.toString(hexa.charAt(3)) +
                Character.toString(hexa.charAt(3));
    }

    /**
     * Uses the device's default time zone and locale, so the date can differ from the server's
     * date near midnight.
     */
    public static String today() {
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        return sfd.format(today);
    }

    /**
     * Calendar handles month and year rollover, so subtracting seven days from the third of a
     * month lands near the end of the previous month.
     */
    public static String stringDateBeforeXDays(int daysBefore) {
        Calendar existDate = Calendar.getInstance();
        existDate.setTime(new Date());
        existDate.add(Calendar.DAY_OF_MONTH, -daysBefore);
        Date justCatchDate = existDate.getTime();
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
        return sfd.format(justCatchDate);
    }

    /**
     * Only an eleven-character value is split as two, eight and one characters, so "20123456789"
     * becomes "20-12345678-9"; null and other lengths are returned as given.
     */
    public static String getCuitFormat(String cuit) {
        if (cuit != null) {
            if (cuit.length() == 11) {
                return cuit.substring(0, 2) + "-" + cuit.substring(2, 10) + "-" + cuit.substring(10, 11);
            } else {
                return cuit;
            }
        } else {
            return cuit;
        }
    }

    /**
     * From API 24 the flags add a line break after headings, paragraphs, lists, list items, divs
     * and blockquotes; older devices use the single-argument form.
     */
    public static void showHtml(TextView textView, String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
        } else {
            textView.setText(Html.fromHtml(html));
        }
    }

    /**
     * Accepts only the dashed form that getCuitFormat produces, with one of five two-digit
     * prefixes; a null argument throws from the matcher.
     */
    public static boolean isCuit(String cuit) {
        String cuitRegex = "^(20|23|27|30|33)(\\-([0-9]{8}))(\\-([0-9]{1}))$";
        Pattern p = Pattern.compile(cuitRegex);
        Matcher m = p.matcher(cuit);
        return m.matches();
    }

    public static void applyHtmlFormat(String htmlString, TextView textView) {
        if (Build.VERSION.SDK_INT >= 24) {
            // The first pass turns escaped markup such as &lt;b&gt; into literal tags, and
            // toString drops its styling; the second pass then renders those tags. A string with
            // no escaped markup is simply rendered.
            textView.setText(Html.fromHtml(Html.fromHtml(htmlString, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE).toString(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
        } else {
            textView.setText(Html.fromHtml(Html.fromHtml(htmlString).toString()));
        }
    }

    /**
     * Returns plain text, because toString drops the spans that fromHtml creates.
     */
    public static String returnHtmlFormat(String htmlString) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE)
                    .toString();
        } else {
            return Html.fromHtml(htmlString).toString();
        }
    }

    /**
     * Returns the empty constant for null or empty input and never hands null to the library.
     */
    public static String unescapeHtml(String s) {
        if (isEmpty(s)) return Constantes.EMPTY;
        return StringEscapeUtils.unescapeHtml4(s);
    }

    /**
     * A comma becomes a dot before parsing, so "1,5" gives 1.5; a value with both separators, such
     * as "1.234,5", becomes "1.234.5" and throws NumberFormatException.
     */
    public static double doubleAmount(String amount) {
        String aux = amount.replace(",", ".");
        return Double.parseDouble(aux);
    }

    /**
     * The input is parsed with a dot decimal separator and printed in German style, so "1234.5"
     * becomes "1.234,50"; if any step throws, the original input is returned.
     */
    public static String formatAmount(String amount) {
        try {
            String pattern = "#.00";
            // German symbols swap the roles of dot and comma compared with the input.
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
            decimalFormat.applyPattern(pattern);
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setGroupingSize(3);
            if (amount.length() >= 4) {
                if (amount.substring(0, 4).compareTo("-,00") == 0 || amount.substring(0, 4).compareTo("-.00") == 0) {
                    amount = "0," + amount.substring(2);
                }
            }
            if (amount.length() >= 5) {
                if (amount.substring(0, 5).compareTo("-0.00") == 0 || amount.substring(0, 5).compareTo("-0,00") == 0) {
                    amount = "0," + amount.substring(3);
                }
            }
            // Inserts the zero that a bare negative fraction lacks before parsing.
            if (amount.substring(0, 2).compareTo("-,") == 0 || amount.substring(0, 2).compareTo("-.") == 0) {
                amount = "-0," + amount.substring(2);
            }
            // "-0.5" misses all three prefix rewrites and formats as "-,50", which the steps below
            // turn into "-0,50".
            String formatted = decimalFormat.format(Double.valueOf(amount));
            // Because "#.00" prints no integer digit for values under one, 0.5 formats as ",50"
            // and gains its leading zero here.
            if (formatted.trim().substring(0, 1).compareTo(".") == 0) {
                formatted = "0" + formatted;
            }
            if (formatted.trim().substring(0, 1).compareTo(",") == 0) {
                formatted = "0" + formatted;
            }
            // If the formatted text contains no comma, the index access throws and the catch
            // returns the raw input.
            if (formatted.trim().split(",")[1].length() == 1) {
                formatted = formatted + "0";
            }
            if (formatted.startsWith("-,") || formatted.startsWith("-.")) {
                formatted = "-0" + formatted.substring(1);
            }
            return formatted;
        } catch (Exception e) {
            return amount;
        }
    }

    /**
     * Drops the decimals and keeps a trailing " MM" marker, so "1500000.7 MM" becomes "1.500.001
     * MM"; the default half-even rounding decides the last digit.
     */
    public static String formatAmountWithOutDecimals(String amount) {
        String aux = "";
        if (amount.contains("MM")) {
            // Splitting on "MM" leaves the space that came before it, and Double.valueOf tolerates
            // that trailing whitespace when parsing.
            amount = amount.split("MM")[0];
        }

        try {
            String pattern = "#,##0";
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
            decimalFormat.applyPattern(pattern);
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setGroupingSize(3);
            if (amount.length() >= 4) {
                if (amount.substring(0, 4).compareTo("-,00") == 0 || amount.substring(0, 4).compareTo("-.00") == 0) {
                    amount = "0." + amount.substring(2);
                }
            }
            if (amount.length() >= 5) {
                if (amount.substring(0, 5).compareTo("-0.00") == 0 || amount.substring(0, 5).compareTo("-0,00") == 0) {
                    amount = "0." + amount.substring(3);
                }
            }
            if (amount.substring(0, 2).compareTo("-,") == 0 || amount.substring(0, 2).compareTo("-.") == 0) {
                amount = "-0." + amount.substring(2);
            }
            aux = decimalFormat.format(Double.valueOf(amount));
            if (aux.trim().substring(0, 1).compareTo(".") == 0) {
                aux = "0" + aux;
            }
            if (aux.trim().substring(0, 1).compareTo(",") == 0) {
                aux = "0" + aux;
            }
            // the input keeps a trailing space when it carried the "MM" suffix
            if (amount.contains(" ")) {
                aux += " MM";
            }
            return aux;
        } catch (Exception e) {
            return amount;
        }
    }

    /**
     * getValue trims and uppercases the result; the "$ " prefix keeps it from ever being empty, so
     * "N/A" is never returned here.
     */
    public static String applyAmountFormat(String amount) {
        return getValue("$ " + formatAmount(amount));
    }

    /**
     * getValue runs on the number alone, so a formatted amount that came back empty yields "USD
     * N/A".
     */
    public static String applyAmountUsdFormat(String amount) {
        return "USD " + getValue(formatAmount(amount));
    }

    public static String formatReceiptNumber(String numReciboX, String idCliente) {
        return idCliente + "-X-" + numReciboX;
    }

    /**
     * Keeps only day and month, for example "-03-09" in the input becoming "09/03"; any failure,
     * including a null input, returns the input.
     */
    public static String shortDate(String date) {
        String returnDate = date;
        try{
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd"); // define el formato original
            Date myDate = sfd.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE_PATTERN);
            returnDate = sdf.format(myDate);
        }catch(Exception exception){
            return returnDate;
        }
        return returnDate;
    }

    /**
     * The first ten characters are read as year, month and day at fixed positions, so a time
     * suffix is ignored and a month of "03" comes out as "Mar"; input shorter than ten characters
     * throws.
     */
    public static String customDate(String date) {
        date = date.substring(0, 10);
        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        String day = date.substring(8);
        return day + "-" + getMonthText(month) + "-" + year;
    }

    /*
     * metdodo que valida y retorna el mes en formato string
     */
    public static String getMonthText(String month) {
        switch (month) {
            case "01":
                return "Ene";
            case "02":
                return "Feb";
            case "03":
                return "Mar";
            case "04":
                return "Abr";
            case "05":
                return "May";
            case "06":
                return "Jun";
            case "07":
                return "Jul";
            case "08":
                return "Ago";
            case "09":
                return "Sep";
            case "10":
                return "Oct";
            case "11":
                return "Nov";
            case "12":
                return "Dic";
            default:
                return month;
        }
    }

    /**
     * A parse that succeeds is written back in the same pattern, which normalizes the text; on
     * failure shortDate is tried, and it also returns the input unchanged when it cannot parse.
     */
    public static String usaDate(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = fmt.parse(date);
            return fmt.format(d);
        } catch (Exception e) {
            return StringHelper.shortDate(date);
        }
    }

    /**
     * Retorna el valor uppercase del String que recibe como parametro
     * en caso de ser vacio, retorna N/A
     *
     * @param value Valor a verificar
     * @return El string uppercase
     */
    public static String getValue(String value) {
        // A string holding only spaces is not empty, so it is trimmed and returned as "" instead
        // of "N/A".
        if (isEmpty(value))
            return "N/A";
        else
            return value.trim().toUpperCase();
    }

    /**
     * Same as getValue, but empty input gives an empty string instead of "N/A".
     */
    public static String toUpper(String value) {
        if (isEmpty(value))
            return "";
        else
            return value.trim().toUpperCase();
    }

    /**
     * Only the first character is uppercased; the rest keeps its case, unlike capitalizeFully.
     */
    public static String toUpperFirst(String value) {
        if (isEmpty(value)) return Constantes.EMPTY;
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * With "7" and 3 the format string is "%03d" and the result is "007"; a non-numeric or
     * out-of-range number throws NumberFormatException.
     */
    public static String formatWithZeros(String number, int countCeros) {
        if (!isEmpty(number)) {
            String aux = "%0" + countCeros + "d";
            return String.format(aux, Integer.parseInt(number));
        }
        return Constantes.EMPTY;
    }

    public static boolean isDouble(String value){
        try {
            Double.parseDouble(value);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Null, blank and non-numeric input all give 0, so 0 cannot be told apart from a failed parse.
     */
    public static int toInt(String value){
        int aux = 0;
        try {
            aux = Integer.valueOf(value);
        } catch (Exception e) {
            return aux;
        }
        return aux;
    }
    /**
     * Returns false for null as well as for non-numeric text, since the catch takes any exception.
     */
    public static boolean isLong(String value){
        try {
            Long.parseLong(value);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String capitalizeFully(String value){
        return WordUtils.capitalizeFully(value);
    }

    /**
     * The size is changed only when the text is longer than the limit; shorter text keeps whatever
     * size it already has, so calling this again on shorter text does not restore the earlier
     * size. The int is taken as scaled pixels.
     */
    public static void textSizeByLengthString(TextView t, int length,int size) {
        if(t.length() <= length) return;

        t.setTextSize(size);
    }

    public static String removeSeconds(String time) {
        // Cuts the last three characters, so "10:30:45" becomes "10:30"; input shorter than three
        // characters throws.
        return time.substring(0, time.length() - 3);
    }

    /**
     * Runs of whitespace collapse to single spaces and the rest of each word is lowercased, so
     * "hELLO  wORLD" becomes "Hello World"; null and empty input come back unchanged.
     */
    public static String capitalizeFirstLetterOfEachWord(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        // Divide la cadena en palabras
        String[] words = input.split("\\s+");

        StringBuilder capitalized = new StringBuilder();

        // Capitaliza la primera letra de cada palabra
        for (String word : words) {
            // Leading whitespace makes split produce an empty first word, and this check skips it.
            if (word.length() > 0) {
                capitalized.append(Character.toUpperCase(word.charAt(0)));
                capitalized.append(word.substring(1).toLowerCase());
                capitalized.append(" ");
            }
        }

        // Removes the space added after the last word.
        return capitalized.toString().trim();
    }
}
