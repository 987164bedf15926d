package Util.Time;

import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;
import Util.Math.TimeUnit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Ensemble de fonctions utilitaires pour effectuer des opérations sur les dates
 * ou les temps.
 *
 */
public class DateUtility {

    public static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
    public static final long HOUR_IN_MILISECOND = 60 * 60 * 1000;

    /**
     * Constructeur privé.
     */
    private DateUtility() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Formatter d'entier à 2 chiffres.
     */
    protected static final NumberFormat __frmInteger2 = new DecimalFormat("00");
    /**
     * Formatter d'entier à 3 chiffres.
     */
    protected static final NumberFormat __frmInteger3 = new DecimalFormat("000");

    /**
     * Conversion du temps durée en secondes
     *
     * @param time la durée en millisecondes.
     * @return une chaîne de caractère représentant la durée en secondes.
     */
    public static String getDurationInSec(long time) {
        // Integer division then subtraction splits off the milliseconds: 61234 gives "(sec) :
        // 61.234".
        long s = time / 1000L;
        time -= s * 1000L;

        StringBuffer sb = new StringBuffer(128);
        sb.append("(sec) : ");
        sb.append(Long.toString(s));
        sb.append(".");
        sb.append(__frmInteger3.format(time));

        return sb.toString();
    }

    /**
     * Conversion du temps en durée.
     *
     * @param timer le temps réalisé.
     * @return une chaîne de caractère représentant la durée réalisée au format
     * Heure:Minutes:Secondes:Millisecondes.
     */
    public static String getDurationHMS(long timer) {

        // 3723004 ms gives 3723 s and 4 ms, then 62 min and 3 s, then 1 h and 2 min:
        // "1:02:03.004". Hours are not padded and are not wrapped at 24.
        long s = timer / 1000L;
        timer -= s * 1000L;

        StringBuffer sb = new StringBuffer(128);
        long m = s / 60L;
        s -= m * 60L;
        long h = m / 60L;
        m -= h * 60L;

        sb = new StringBuffer(128);
        sb.append(Long.toString(h));
        sb.append(":");
        sb.append(__frmInteger2.format(m));
        sb.append(":");
        sb.append(__frmInteger2.format(s));
        sb.append(".");
        sb.append(__frmInteger3.format(timer));

        return sb.toString();
    }

    /**
     * Conversion du temps en durée.
     *
     * @param timer la durée en heure à représenter en chaîne de caractère.
     * @return une chaîne de caractère représentant la durée au format date.
     */
    public static String getDurationYMDH(double timer) {
        // Initialisation des variables
        StringBuffer txt = new StringBuffer();
        double hoursInAyear = TimeUnit.YEAR.toStandardValue(1.0);
        double hoursInAmonth = TimeUnit.MONTH.toStandardValue(1.0);
        double hoursInAday = TimeUnit.DAY.toStandardValue(1.0);

        if (timer >= hoursInAyear) {
            txt.append(String.valueOf((int) (timer / hoursInAyear)));
            txt.append(" ");
            txt.append(ResCvt.getString("GLOBAL_YEARS"));
            // Each unit subtracts its whole part with the remainder operator before the next,
            // smaller unit is tested, so the order years, months, days, hours must be kept.
            timer %= hoursInAyear;
            txt.append(" ");
        }
        if (timer >= hoursInAmonth) {
            txt.append(String.valueOf((int) (timer / hoursInAmonth)));
            txt.append(" ");
            txt.append(ResCvt.getString("GLOBAL_MONTHS"));
            timer %= hoursInAmonth;
            txt.append(" ");
        }
        if (timer >= hoursInAday) {
            txt.append(String.valueOf((int) (timer / hoursInAday)));
            txt.append(" ");
            txt.append(ResCvt.getString("GLOBAL_DAYS"));
            timer %= hoursInAday;
            txt.append(" ");
        }
        // Remaining hours below 1 are not shown, so an input below one hour gives an empty string.
        if (timer >= 1.0d) {
            // Whole hours are printed without decimals; otherwise two decimals, for example 5.5
            // gives "5.50".
            if ((timer % 1.0d) == 0.0d) {
                txt.append(String.valueOf((int) timer));
            } else {
                txt.append(new DecimalFormat("0.00").format(timer));
            }
            txt.append(" ");
            txt.append(ResCvt.getString("GLOBAL_HOURS"));
            txt.append(" ");
        }

        return txt.toString();
    }

    /**
     * @param timer la durée en heures.
     * @return Heures + (Années Mois Jours Heures)
     */
    public static String getDurationHoursAndYMDH(double timer) {
        // Initialisation des variables
        StringBuffer sb = new StringBuffer();

        // récupérations des heures
        if (timer == (int) timer) {
            sb.append(String.valueOf((int) timer));
        } else {
            sb.append(new DecimalFormat("0.00").format(timer));
        }
        sb.append(" ");
        sb.append(ResCvt.getString("GLOBAL_HOURS"));

        // Si plus de 24 heures alors on ajoute le format AMJH (sinon les
        // heures restantes serons inf à 24 heures..)
        if (timer >= DateUtility.HOURS_IN_DAY) {
            sb.append(" (");
            sb.append(DateUtility.getDurationYMDH(timer));
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Convertir une chaîne de caractères en date.
     *
     * @param format le format de la date.
     * @param str la date sous forme de chaîne de caractères.
     * @return une date.
     */
    public static Date getDateFromStr(String format, String str) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            // A text that does not match the format returns null rather than throwing;
            // SimpleDateFormat is lenient by default, so an out-of-range day such as 2020/02/30
            // rolls over instead of failing.
            return formatter.parse(str);
        } catch (ParseException error) {
            return null;
        }
    }

    /**
     * Convertir une chaîne de caractères en date.
     *
     * @param str la date sous forme de chaîne de caractères.
     * @return une date.
     */
    public static Date getDateFromStr(String str) {
        return getDateFromStr(DEFAULT_DATE_FORMAT, str);
    }

    /**
     * Convertir une date en chaîne de caractères.
     *
     * @param format le format de la date.
     * @param date une date.
     * @return une chaîne de caractères.
     */
    public static String getStrFromDate(String format, Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * Convertir une date en chaîne de caractères.
     *
     * @param date une date.
     * @return une chaîne de caractères.
     */
    public static String getStrFromDate(Date date) {
        return getStrFromDate(DEFAULT_DATE_FORMAT, date);
    }

    /**
     * Récupérer le nombre d'heures écoulées entre deux dates.
     *
     * @param beginDateStr date de début.
     * @param endDateStr date de fin.
     * @param endDateIncluded si la borne sup est inclue ou non.
     * @return le nombre d'heures écoulées entre {@code beginDateStr} et
     * {@code endDateStr}, -1 si une erreur survient (celle de la chaîne de
     * caractères ou parce que {@code beginDateStr} est après {@code endDateStr}
     * par exemple).
     */
    public static long getHoursBetweenTwoDates(
            String beginDateStr,
            String endDateStr,
            boolean endDateIncluded
    ) {
        Date beginDate = getDateFromStr(beginDateStr);
        Date endDate = getDateFromStr(endDateStr);

        // Including the end day moves the end bound to midnight of the following day, so
        // "2020/01/01" to "2020/01/01" included counts 24 hours.
        if (endDateIncluded && endDate != null) {
            GregorianCalendar cal = new GregorianCalendar(Locale.UK);
            cal.setTime(endDate);
            cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
            endDate = cal.getTime();
        }

        // Because endDate was pushed forward one day when the end bound is included, an equal
        // begin and end date give 24 hours rather than -1; only a begin strictly after the end is
        // rejected.
        if (beginDate == null
                || endDate == null
                || (beginDate.after(endDate) && beginDate.getTime() != endDate.getTime())) {
            return (long) -1;
        }

        long timeEllapsed = endDate.getTime() - beginDate.getTime();

        // Integer division truncates toward zero, so a partial hour is dropped; a 23-hour day
        // caused by a daylight saving change yields 23, not 24.
        return timeEllapsed / HOUR_IN_MILISECOND;
    }

    /**
     * Vérifier si une chaîne de caractère peut être convertie en date selon un
     * format donné.
     *
     * @param format le format de la date.
     * @param str une chaîne de caractères représentant une date.
     * @return true si {@code str} est conforme à la date au format donné, false
     * sinon.
     */
    public static boolean canBeParsed(String format, String str) {
        if (str == null || format == null || str.isEmpty() || format.isEmpty()) {
            return false;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // Strict parsing, unlike getDateFromStr, so 2020/02/30 is rejected here even though
        // getDateFromStr accepts it.
        formatter.setLenient(false);

        try {
            formatter.parse(str);
        } catch (ParseException e) {
            return false;
        }

        return true;
    }

    /**
     * Vérifier si une chaîne de caractère peut être convertie en date selon un
     * format par défaut.
     *
     * @param str une chaîne de caractères représentant une date.
     * @return true si {@code str} est conforme à la date au format donné, false
     * sinon.
     */
    public static boolean canBeParsed(String str) {
        return canBeParsed(DEFAULT_DATE_FORMAT, str);
    }

    /**
     * Vérifier si une date est conforme en fonction d'une expression régulière.
     * Cette vérification n'est pas une condition nécessaire pour que
     * {@code dateStr} soit parsable, il est parfois utile de vérifier la
     * conforme de la date en ignorant le format.
     *
     * @param dateStr une chaîne de caractères représentant une date.
     * @return true si {@code str} est conforme à la date au format yyyy/MM/jj,
     * false sinon.
     */
    public static boolean hasGoodSyntax(String dateStr) {
        String regex = "[0-9]{4}/[0-9]{2}/[0-9]{2}";
        Pattern p = Pattern.compile(regex);

        return p.matcher(dateStr).matches();
    }

    /**
     * Récupérer la valeur en millisecondes à partir d'une date donnée au format
     * donné.
     *
     * @return la valeur en millisecondes, -1 si la date ne peut être lue.
     */
    public static final Long getLongFromDate(String format, String dateStr) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {
            Date date = sdf.parse(dateStr);
            return date.getTime();

        } catch (ParseException error) {
            // -1 is also the epoch value one millisecond before 1970, so it cannot be told apart
            // from a real date at that instant.
            return (long) -1;
        }
    }

    /**
     * Récupérer la date en chaîne de caractères au format donné à partir d'une
     * valeur en millisecondes.
     *
     * @return la date formatée, null si la valeur vaut 0.
     */
    public static final String getDateStrFromLong(String format, long dateMs) {
        // 0, the epoch itself, is treated as no date and returns null.
        if (dateMs == 0) {
            return null;
        }

        Date date = new Date(dateMs);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Retourne une liste composée des étapes (en heures depuis la date de
     * départ) entre les deux dates données, selon l'unité de pas donnée. Par
     * exemple, stepUnit = YEAR si on veut obtenir le nombre d'heures séparant
     * une année de la suivante.
     */
    public static final List<Long> generateListOfTimes(
            long startingDateVal,
            long endDateVal,
            Util.Math.TimeUnit stepUnit,
            boolean calendarYear
    ) {

        List<Long> listTimes = new ArrayList<>();
        // The list always starts with 0, the start date itself, even when the start is already
        // after the end.
        listTimes.add((long) 0);
        Date startDate = new Date(startingDateVal);
        Date endDate = new Date(endDateVal);

        GregorianCalendar cal = new GregorianCalendar(Locale.UK);
        cal.setTime(endDate);
        // The end bound is moved one day later so the last day of the range is covered; the loop
        // below keeps stepping while the calendar is still before this bound.
        cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
        endDate = cal.getTime();
        cal.setTime(startDate);

        if (stepUnit == TimeUnit.YEAR
                || stepUnit == TimeUnit.QUARTER
                || stepUnit == TimeUnit.MONTH) {

            if (calendarYear) {
                // Calendar alignment first walks forward to the 1st of a month; the YEAR and
                // QUARTER cases then move forward by whole months to January or to a quarter start
                // (January, April, July, October).
                while (cal.get(GregorianCalendar.DAY_OF_MONTH) != 1) {
                    cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
                }

                switch (stepUnit) {
                    case YEAR:
                        while (cal.get(GregorianCalendar.MONTH) != 0) {
                            cal.add(GregorianCalendar.MONTH, 1);
                        }
                        break;
                    case QUARTER:
                        while (cal.get(GregorianCalendar.MONTH) != 0
                                && cal.get(GregorianCalendar.MONTH) != 3
                                && cal.get(GregorianCalendar.MONTH) != 6
                                && cal.get(GregorianCalendar.MONTH) != 9) {
                            cal.add(GregorianCalendar.MONTH, 1);
                        }
                        break;
                    default:
                        break;
                }

                // Offset of the first aligned boundary in hours from the start; it is skipped when
                // zero so the list never repeats the leading 0.
                long i = (cal.getTimeInMillis() - startingDateVal) / HOUR_IN_MILISECOND;

                if (i != 0) {
                    listTimes.add(Long.valueOf(i));
                }
            }
        }

        while (cal.getTime().before(endDate)) {
            Date currentDate = cal.getTime();

            switch (stepUnit) {
                case YEAR:
                    cal.add(GregorianCalendar.YEAR, 1);
                    break;
                case QUARTER:
                    cal.add(GregorianCalendar.MONTH, 3);
                    break;
                case MONTH:
                    cal.add(GregorianCalendar.MONTH, 1);
                    break;
                case DAY:
                    cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
                    break;
                case HOUR:
                    cal.add(GregorianCalendar.HOUR, 1);
                    break;
                default:
                    // With assertions disabled the calendar does not move, so the loop never ends;
                    // callers must pass only YEAR, QUARTER, MONTH, DAY or HOUR.
                    assert false : "Aucun autre type n'est autorisé.";
                    break;
            }

            // When a full step would overshoot the end, the step is redone one day at a time, so
            // the last entry lands exactly on the adjusted end bound instead of past it.
            if (cal.getTime().after(endDate)) {
                cal.setTime(currentDate);
                while (cal.getTime().before(endDate)) {
                    cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
                }
            }

            // Each entry is the whole number of hours from the original start value, not from the
            // aligned boundary, so a step across a daylight saving change can be 23 or 25 hours
            // apart.
            listTimes.add((cal.getTimeInMillis() - startingDateVal) / HOUR_IN_MILISECOND);
        }

        return listTimes;
    }

    /**
     * Retourne le nombre maximum de jours dans le mois correspondant à l'année
     * et au mois donnés.
     *
     * @param year l'année.
     * @param month le mois (janvier = 0).
     * @return le nombre maximum de jours dans le mois.
     */
    public static final int getMaximumDayInMonth(int year, int month) {
        Calendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.YEAR, year);
        cal.set(GregorianCalendar.MONTH, month);
        cal.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // Setting the day to 1 first keeps the current day of month from rolling a short month
        // over into the next one before the maximum is read.
        return cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * Convertire une liste de valeurs de temps en heure.
     *
     * @param listDates liste de valeurs.
     * @param type type de valeur (date ou durée).
     * @param unitOrFormat unité ou format de lecture de valeur :</br>
     * <ul>
     * <li>si type == DATE_TYPE alors unitOrFormat représente le format de la
     * date dans la liste.</li>
     * <li>si type == DURATION type alors unitOrFormat représente l'unité de la
     * valeur (en jours ou en années uniquement).</li>
     * </ul>
     * @return la liste de dates, ou null en cas d'erreur.
     */
    public static List<List<Float>> convertTimeToHours(
            List<List<Object>> listDates,
            String type,
            String unitOrFormat) {

        // Vérification des paramètres
        if (listDates == null
                || listDates.isEmpty()
                || type == null
                || unitOrFormat == null
                || unitOrFormat.isEmpty()) {

            return null;
        }

        // Vérification du fomat
        SimpleDateFormat formatter = null;
        // The formatter is only created for DATE_TYPE; a type equal to neither constant gives
        // empty inner lists rather than null.
        if (type.equals(DATE_TYPE)) {
            formatter = new SimpleDateFormat(unitOrFormat);
        }

        // Ajout des différentes listes du tableau
        List<List<Float>> list = new ArrayList<>();
        for (int i = 0; i < listDates.size(); i++) {
            List<Float> listHours = new ArrayList<>();
            List<Object> listAt = listDates.get(i);

            // Parcours de la liste
            for (int j = 0; j < listAt.size(); j++) {
                // Récupération de l'élément à sa position
                String s = String.valueOf(listAt.get(j));

                // Conversion selon le type
                if (type.equals(DATE_TYPE)) {
                    // Conversion de la date dans la liste en Date
                    Date date;
                    try {
                        date = formatter.parse(s);
                        // Despite the method name, date values are stored in minutes since the
                        // epoch, not hours; duration values below are stored in hours.
                        long value = date.getTime() / (60 * 1000); // En minutes
                        // Going through a string turns the long into a float, whose 24-bit
                        // mantissa can round large minute counts.
                        listHours.add(Float.valueOf(String.valueOf(value)));
                    } catch (ParseException e) {
                        Loggeur.log(Level.SEVERE, e.getMessage());
                        // A single unparsable value discards every list already converted and
                        // returns null.
                        return null;
                    }

                } else if (type.equals(DURATION_TYPE)) {
                    // Durée dans la liste
                    Float f = Float.valueOf(s);
                    // Units are matched against the enum constant names, so "DAY" and "YEAR" work;
                    // any other unit leaves the value unchanged, taken as hours. A year counts as
                    // 365 days, for example 2 YEAR gives 17520.
                    if (unitOrFormat.equals(TimeUnit.DAY.name())) {
                        f *= HOURS_IN_DAY;
                    } else if (unitOrFormat.equals(TimeUnit.YEAR.name())) {
                        f *= HOURS_IN_DAY * 365;
                    }
                    listHours.add(f);
                }
            }
            // Ajout de la liste des heures au tableau
            list.add(listHours);
        }

        return list;
    }

    public static final int HOURS_IN_MONTH = 30 * DateUtility.HOURS_IN_DAY;
    public static final int HOURS_IN_DAY = 24;

    /**
     * Types de valeurs.
     */
    public static final String DURATION_TYPE = "DURATION_TYPE";
    public static final String DATE_TYPE = "DATE_TYPE";
}
