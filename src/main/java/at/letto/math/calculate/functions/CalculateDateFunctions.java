/*
 * Provides the date and time functions of the formula calculator, one nested class per function,
 * each evaluated through optimize on arguments that getArgumentsOptimized has already reduced. A
 * date travels between these functions as a single long "date integer" that Datum builds and takes
 * apart. Text input is always turned into such an integer by Datum.toDateInteger first. The
 * functions fall into groups: building a date integer (ParseDate, FuncDate, FuncTime), splitting
 * one into a vector (DateMix), formatting it as text, reading single fields, taking differences as
 * seconds, and converting a seconds quantity into other time spans. Whenever the arguments do not
 * have the expected shape, the call is handed to toCalcErgebnis instead of being computed.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;
import at.letto.tools.Datum;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

/**
 * Has no fields, so the nested classes share no state; they depend only on the static helpers in
 * Datum and java.time.
 */
public class CalculateDateFunctions {

    /**
     * Accepts exactly one string argument and returns its date integer. A single number, any other
     * type, or any other argument count is not evaluated here.
     */
    public static class ParseDate extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The arguments are optimized before the type checks, so a nested expression that
            // reduces to a string is already seen as a CalcString.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length == 1 && params[0] instanceof CalcString) {
                String s = params[0].toStringUnquoted();
                long di=Datum.toDateInteger(s);
                return new CalcLong(di);
            }
            return toCalcErgebnis(params);
        }

    }

    /**
     * Builds a date integer from a date string, from one vector of up to six unitless numbers, or
     * from up to six separate unitless numbers, always in the order year, month, day, hour,
     * minute, second.
     */
    public static class FuncDate extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            // These defaults fill every field the caller leaves out. For example, two values (y,
            // m) give day 1 of month m at 00:00:00, and zero arguments give year 0, month 1, day 1
            // at midnight.
            int year=0;
            int month=1;
            int day=1;
            int hour=0;
            int minute=0;
            int second=0;
            // A single argument is interpreted by its type. A single plain number is not taken as
            // a year; it falls through to toCalcErgebnis below.
            if (params.length==1) {
                if (params[0] instanceof CalcString) {
                    String s = params[0].toStringUnquoted();
                    long di=Datum.toDateInteger(s);
                    return new CalcLong(di);
                } else if (params[0] instanceof CalcVector) {
                    CalcVector v = (CalcVector) params[0];
                    for (int i=0; i< v.getDimension(); i++) {
                        // If any component is non-numeric or carries a unit, the whole call stays
                        // unevaluated, so a partly filled date is never produced.
                        if (!v.get(i).isNumeric() || !v.get(i).isEinheitenlos()) {
                            return toCalcErgebnis(params);
                        }
                        // The cast to int keeps only the low 32 bits of the long, so values
                        // outside the int range wrap around.
                        int l= (int) v.get(i).toLong();
                        switch (i) {
                            case 0: year=l; break;
                            case 1: month=l; break;
                            case 2: day=l; break;
                            case 3: hour=l; break;
                            case 4: minute=l; break;
                            case 5: second=l; break;
                            // A vector with more than six elements is rejected as a whole. The
                            // separate-argument form below behaves differently.
                            default:
                                return toCalcErgebnis(params);
                        }
                    }
                    return new CalcLong(Datum.toDateInteger(year, month, day, hour, minute, second));
                }
                return toCalcErgebnis(params);
            }
            // With zero arguments this loop does not run. With more than six arguments, the extra
            // ones have no matching case: they are checked for being unitless numbers and
            // otherwise ignored.
            for (int i=0; i<params.length; i++) {
                if (!params[i].isNumeric() || !params[i].isEinheitenlos()) {
                    return toCalcErgebnis(params);
                }
                switch (i) {
                    case 0: year=(int)params[0].toLong();   break;
                    case 1: month=(int)params[1].toLong();  break;
                    case 2: day=(int)params[2].toLong();    break;
                    case 3: hour=(int)params[3].toLong();   break;
                    case 4: minute=(int)params[4].toLong(); break;
                    case 5: second=(int)params[5].toLong(); break;
                }
            }
            return new CalcLong(Datum.toDateInteger(year,month,day,hour,minute,second));
        }


    }

    /**
     * Works like FuncDate, but numeric input fills only hour, minute and second. The date part
     * keeps year 0, month 1, day 1.
     */
    public static class FuncTime extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            int year=0;
            int month=1;
            int day=1;
            int hour=0;
            int minute=0;
            int second=0;
            if (params.length==1) {
                // A string is parsed exactly as in FuncDate, so the date part it contains is kept
                // as parsed and not replaced by the defaults.
                if (params[0] instanceof CalcString) {
                    String s = params[0].toStringUnquoted();
                    long di=Datum.toDateInteger(s);
                    return new CalcLong(di);
                } else if (params[0] instanceof CalcVector) {
                    CalcVector v = (CalcVector) params[0];
                    for (int i=0; i< v.getDimension(); i++) {
                        if (!v.get(i).isNumeric() || !v.get(i).isEinheitenlos()) {
                            return toCalcErgebnis(params);
                        }
                        int l= (int) v.get(i).toLong();
                        switch (i) {
                            case 0: hour=l; break;
                            case 1: minute=l; break;
                            case 2: second=l; break;
                            // A vector with more than three components (hour, minute, second)
                            // leaves the call unevaluated.
                            default:
                                return toCalcErgebnis(params);
                        }
                    }
                    return new CalcLong(Datum.toDateInteger(year, month, day, hour, minute, second));
                }
                return toCalcErgebnis(params);
            }
            // As separate arguments, the first three are hour, minute and second, and fields not
            // given stay 0. For example, (h, m) yields h:m:00. Further unitless numbers are
            // ignored.
            for (int i=0; i<params.length; i++) {
                if (!params[i].isNumeric() || !params[i].isEinheitenlos()) {
                    return toCalcErgebnis(params);
                }
                switch (i) {
                    case 0: hour=(int)params[0].toLong();   break;
                    case 1: minute=(int)params[1].toLong(); break;
                    case 2: second=(int)params[2].toLong(); break;
                }
            }
            return new CalcLong(Datum.toDateInteger(year,month,day,hour,minute,second));
        }


    }

    /**
     * Splits a date integer, or a date string, into a six-element vector of its fields.
     */
    public static class DateMix extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            int year=0;
            int month=1;
            int day=1;
            int hour=0;
            int minute=0;
            int second=0;
            // Exactly one argument is required. Unlike the other functions in this file, any other
            // count throws FormelParserException instead of being left unevaluated.
            if (params.length!=1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            // Evaluation only happens once the optimization mode has reached NUMERIC or a later
            // mode. In earlier modes the call goes to toCalcErgebnis even when the argument is a
            // constant.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                long di=0;
                if (params[0] instanceof CalcString) {
                    String s = params[0].toStringUnquoted();
                    di=Datum.toDateInteger(s);
                } else {
                    // A unitless number is taken directly as a date integer, so the result of date
                    // or parsedate can be passed in. A value with a unit stops the evaluation.
                    if (params[0].isNumeric() && params[0].isEinheitenlos()) {
                        di=params[0].toLong();
                    } else return toCalcErgebnis(params);
                }
                // The components are stored in the same order in which FuncDate reads a vector:
                // year, month, day, hour, minute, second.
                CalcErgebnis[] dv=new CalcLong[6];
                dv[0]= new CalcLong(Datum.year(di));
                dv[1]= new CalcLong(Datum.month(di));
                dv[2]= new CalcLong(Datum.day(di));
                dv[3]= new CalcLong(Datum.hour(di));
                dv[4]= new CalcLong(Datum.minute(di));
                dv[5]= new CalcLong(Datum.second(di));
                return new CalcVector(dv);
            }
            return toCalcErgebnis(params);
        }


    }

    /*************************************************************************************
     * Strings
     *************************************************************************************/

    public static class DateString extends CalculateFunction {
        /**
         * The first argument must already be a CalcLong date integer; a string is not accepted
         * here. Converting to LocalDate drops the time of day. A second string argument is used as
         * a DateTimeFormatter pattern. An invalid pattern makes ofPattern throw
         * IllegalArgumentException, and a pattern that asks for hour or minute fails during
         * format, because LocalDate has no time fields.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length>0 && params[0] instanceof CalcLong) {
                LocalDate date= Datum.dateIntegerToLocalDate(params[0].toLong());
                // If there are more than two arguments and the second is a string, the extra
                // arguments are ignored. If the second argument is not a string, neither branch
                // matches and the call falls through.
                if (params.length>1 && params[1] instanceof CalcString) {
                    String s=date.format(DateTimeFormatter.ofPattern(params[1].toStringUnquoted()));
                    return new CalcString(s);
                }
                // The default pattern writes day and month without leading zeros and a four-digit
                // year, separated by dots.
                if (params.length==1) {
                    String s=date.format(DateTimeFormatter.ofPattern("d.M.yyyy"));
                    return new CalcString(s);
                }
            }
            return toCalcErgebnis(params);
        }

        /**
         * The result type is declared as string without looking at the arguments, so the unit
         * check can type the call before it is evaluated.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

    public static class TimeString extends CalculateFunction {
        /**
         * Like DateString, but it converts to LocalDateTime, so a custom pattern may mix date and
         * time fields.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length>0 && params[0] instanceof CalcLong) {
                LocalDateTime datetime= Datum.dateIntegerToLocalDateTime(params[0].toLong());
                if (params.length>1 && params[1] instanceof CalcString) {
                    String s=datetime.format(DateTimeFormatter.ofPattern(params[1].toStringUnquoted()));
                    return new CalcString(s);
                }
                if (params.length==1) {
                    // The default shows only the time of day, zero-padded on the 24-hour clock,
                    // and drops the date.
                    String s=datetime.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
                    return new CalcString(s);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // The result type is always string, matching every path that evaluates.
            return RechenEinheit.STRING;
        }
    }

    public static class DateTimeString extends CalculateFunction {
        /**
         * Works the same way as TimeString; only the default pattern differs.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length>0 && params[0] instanceof CalcLong) {
                LocalDateTime datetime= Datum.dateIntegerToLocalDateTime(params[0].toLong());
                if (params.length>1 && params[1] instanceof CalcString) {
                    String s=datetime.format(DateTimeFormatter.ofPattern(params[1].toStringUnquoted()));
                    return new CalcString(s);
                }
                if (params.length==1) {
                    // The default pattern writes the date with dots and then the 24-hour time. The
                    // pattern letters yyy print at least three year digits, so a four-digit year
                    // appears in full.
                    String s=datetime.format(DateTimeFormatter.ofPattern("d.M.yyy HH:mm:ss"));
                    return new CalcString(s);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // The result type is always string, regardless of the arguments.
            return RechenEinheit.STRING;
        }
    }

    /*************************************************************************************
        * Datum
        *************************************************************************************/

    public static class DateYear extends Calculate.CalculateFunctionEins {
        /**
         * Field readers from DateYear through DayOfYear share one scheme: one argument, either a
         * date integer or a string that is parsed first, is reduced to a single long field. A
         * number with a unit or a double does not match and stays unevaluated.
         */
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.year(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.year(date));
            }
            return toCalcErgebnis(params);
        }


    }


    public static class DateMonth extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme as DateYear; the month number comes from Datum.month.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.month(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.month(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class DateDay extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme; returns the day-of-month field through Datum.day.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.day(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.day(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class DateHour extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme; returns the hour field through Datum.hour.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.hour(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.hour(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class DateMinute extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme; returns the minute field through Datum.minute.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.minute(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.minute(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class DateSecond extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme; returns the seconds field through Datum.second.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.second(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.second(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class Weekday extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme; how the days are numbered is decided entirely by Datum.weekday.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.weekday(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.weekday(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class Week extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Same scheme; the week number and its counting rule come from Datum.week.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.week(date));
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.week(date));
            }
            return toCalcErgebnis(params);
        }


    }

    public static class DayOfYear extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The date is converted to LocalDate, so the time is ignored and the result runs from
            // 1 up to 365, or 366 in a leap year.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0] instanceof CalcLong) {
                long date=params[0].toLong();
                return new CalcLong(Datum.dateIntegerToLocalDate(date).getDayOfYear());
            }
            if (params.length==1 && params[0] instanceof CalcString) {
                long date= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcLong(Datum.dateIntegerToLocalDate(date).getDayOfYear());
            }
            return toCalcErgebnis(params);
        }


    }

    public static class DateDiff extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Each argument may be a date integer or a date string, giving four combinations;
            // strings are parsed before subtracting. The result is always first minus second, so
            // swapping the arguments flips the sign. The raw difference of the two integers is
            // labeled with the unit s.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==2 && params[0] instanceof CalcLong && params[1] instanceof CalcLong) {
                long date1=params[0].toLong();
                long date2=params[1].toLong();
                return new CalcDoubleEinheit(date1-date2,"s");
            }
            if (params.length==2 && params[0] instanceof CalcLong && params[1] instanceof CalcString) {
                long date1=params[0].toLong();
                long date2= Datum.toDateInteger(params[1].toStringUnquoted());
                return new CalcDoubleEinheit(date1-date2,"s");
            }
            if (params.length==2 && params[0] instanceof CalcString && params[1] instanceof CalcLong) {
                long date2= params[1].toLong();
                long date1= Datum.toDateInteger(params[0].toStringUnquoted());
                return new CalcDoubleEinheit(date1-date2,"s");
            }
            if (params.length==2 && params[0] instanceof CalcString && params[1] instanceof CalcString) {
                long date1= Datum.toDateInteger(params[0].toStringUnquoted());
                long date2= Datum.toDateInteger(params[1].toStringUnquoted());
                return new CalcDoubleEinheit(date1-date2,"s");
            }

            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp)
                throws RuntimeException {
            // Declares seconds, the same unit that every evaluating path of optimize attaches.
            return new RechenEinheitNumeric(Einheit.parseEinheit("s"));
        }
    }

    public static class DateYears extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Converts a seconds quantity into years of exactly 365 days, with no leap-day
            // correction. For example, 63072000 s gives 2.0.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                // Only a CalcDoubleEinheit whose unit compares equal to plain seconds is accepted.
                // Any other numeric value, with or without a unit, throws RuntimeException instead
                // of being left unevaluated. A non-numeric argument falls through to
                // toCalcErgebnis.
                if (params[0] instanceof CalcDoubleEinheit && ((CalcDoubleEinheit) params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    // 365*24*3600 is evaluated in int arithmetic as 31536000, which is well inside
                    // the int range. Because sec is a double, the division keeps the fraction.
                    return new CalcDouble(sec/(365*24*3600));
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }

    public static class DateMonths extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Uses a fixed month of 30 days, which is 2592000 s. For example, 5184000 s gives 2.0
            // regardless of calendar month lengths.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                if (params[0] instanceof CalcDoubleEinheit&&((CalcDoubleEinheit)params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    return new CalcDouble(sec/(30*24*3600));
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }

    public static class DateWeeks extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // A week is 604800 s, so 1209600 s gives 2.0. The unit rule is the same as in
            // DateYears.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                if (params[0] instanceof CalcDoubleEinheit&&((CalcDoubleEinheit)params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    return new CalcDouble(sec/(7*24*3600));
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }

    public static class DateDays extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // A day is 86400 s, so 43200 s gives 0.5.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                if (params[0] instanceof CalcDoubleEinheit&&((CalcDoubleEinheit)params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    return new CalcDouble(sec/(24*3600));
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }

    public static class DateHours extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // An hour is 3600 s, so 5400 s gives 1.5.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                if (params[0] instanceof CalcDoubleEinheit&&((CalcDoubleEinheit)params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    return new CalcDouble(sec/(3600));
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }

    public static class DateMinutes extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // A minute is 60 s, so 90 s gives 1.5.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                if (params[0] instanceof CalcDoubleEinheit&&((CalcDoubleEinheit)params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    return new CalcDouble(sec/(60));
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }

    public static class DateSeconds extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Only removes the seconds unit and returns the plain number, so 90 s becomes 90.0.
            // Input that is not in seconds still throws, as in the other converters.
            CalcErgebnis[] params=getArgumentsOptimized(vars, cp);
            if (params.length==1 && params[0].isNumeric()) {
                if (params[0] instanceof CalcDoubleEinheit&&((CalcDoubleEinheit)params[0]).getRechenEinheit().equals(new RechenEinheitNumeric(Einheit.parseEinheit("s")))) {
                    double sec=params[0].toDouble();
                    return new CalcDouble(sec);
                }
                throw new RuntimeException("Parameter muss eine Zeit sein!!");
            }
            return toCalcErgebnis(params);
        }

    }


}
