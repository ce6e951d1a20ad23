/*
 * Describes one transformation attached to a value; it is validated once in the constructor and
 * run through apply. Without a store, each type rewrites the given string. With a store, REPLACE,
 * SPLIT and CONCAT instead work on the store entries whose keys relate to the input, editing or
 * joining those entries.
 */
package com.zentatix.lib;

import android.util.Log;

import java.util.List;

public class TCFunction {

    public static final String MAPPED_DEFAULT = "default";

    String name;
    ETCFunctionTypes type;
    List<String> args;
    /**
     * Fixed at construction; args is not rechecked later.
     */
    Boolean isValid;

    public TCFunction(String name, ETCFunctionTypes type, List<String> args) {
        this.name = name;
        this.type = type;
        this.args = args;
        this.isValid = checkArguments();
    }

    private boolean checkArguments() {
        switch (type) {
            case REPLACE:
                if (args == null || args.size() != 2 || args.get(0).isEmpty()) {
                    TCLogger.getInstance().logMessage("Error in the number of arguments: " + "Replace function", Log.ERROR);
                    return false;
                }
                break;
            case MAPPED:
                // Arguments must form complete pairs; an empty list passes the check and maps
                // nothing.
                if (args == null || args.size() % 2 != 0) {
                    TCLogger.getInstance().logMessage("Error in the number of arguments: " + "Mapped function", Log.ERROR);
                    return false;
                }
                break;
            case SPLIT:
                if (args == null || args.size() != 2 || args.get(0).isEmpty() || args.get(1).isEmpty()) {
                    TCLogger.getInstance().logMessage("Error in the number of arguments: " + "Split function", Log.ERROR);
                    return false;
                }
                break;
            case CONCAT:
                if (args == null || args.size() != 1) {
                    TCLogger.getInstance().logMessage("Error in the number of arguments: " + "Concatenate array function", Log.ERROR);
                    return false;
                }
                break;
            case CONVERT:
                break;
            case UNKNOWN:
            default:
                return false;
        }

        return true;
    }

    public String apply(String in) {
        return apply(in, null);
    }

    public String apply(String in, TCDynamicStore store) {

        // An invalid function returns its input unchanged, as CONVERT always does.
        if (isValid) {
            switch (type) {
                case REPLACE:
                    in = replace(in, args.get(0), args.get(1), store);
                    break;
                case MAPPED:
                    in = mapped(in, args);
                    break;
                case SPLIT:
                    in = split(in, args.get(0), args.get(1), store);
                    break;
                case CONCAT:
                    in = concat(in, args.get(0), store);
                    break;
                case CONVERT:
                    break;
                default:
                    in = null;
            }
        }

        return in;
    }

    private String concat(String in, String separator, TCDynamicStore store) {
        if (store != null) {
            String concatenated = "";
            Boolean firstOperation = true;
            for (String key : store.orderedKeys) {
                // Joins the values of every key that starts with in, in store order. For example,
                // with in "#I#[n]", keys "#I#[n][0]"=a and "#I#[n][1]"=b, and separator ",", the
                // result is "a,b"; if no key matches, the result is "".
                if (key.startsWith(in)) {
                    if (!firstOperation) {
                        concatenated = concatenated + separator;
                    }
                    concatenated = concatenated + store.get(key);
                    firstOperation = false;
                }
            }
            in = concatenated;
        }
        return in;
    }

    public static String mapped(String in, List<String> arguments) {
        for (int i = 0; i < arguments.size(); i += 2) {
            String argument = arguments.get(i);
            // Arguments are read as (match, result) pairs, tried in order and compared
            // case-insensitively. A "default" match accepts any input, so pairs after it are never
            // reached. With [a, 1, default, 0], "A" gives "1" and "z" gives "0"; without a
            // matching pair, the input is returned.
            if (in.equalsIgnoreCase(argument) || argument.equalsIgnoreCase(MAPPED_DEFAULT)) {
                return arguments.get(i + 1);
            }
        }
        return in;
    }

    public static String split(String in, String separator, String index, TCDynamicStore store) {
        if (store == null) {
            in = split(in, separator, index);
        } else {
            // The store variant rewrites each value whose key contains in, in place, and returns
            // in unchanged.
            for (String key : store.orderedKeys) {
                if (key.contains(in)) {
                    store.put(key, split(store.get(key), separator, index));
                }
            }
        }
        return in;
    }

    private static String split(String in, String separator, String index) {
        Integer iindex = Integer.valueOf(index);
        // The separator is a regular expression passed to String.split, and trailing empty pieces
        // are dropped. For example, "a-b-c" with "-" and index "1" gives "b", index "5" gives "",
        // and a non-numeric index throws NumberFormatException.
        String[] splitted = in.split(separator);
        return iindex != null && iindex < splitted.length ? splitted[iindex] : "";
    }

    public static String replace(String in, String toReplace, String replaceBy, TCDynamicStore store) {
        // Replacement is literal and covers every occurrence, unlike split, whose separator is a
        // regex; the store variant edits matching values in place.
        if (store == null) {
            in = in.replace(toReplace, replaceBy);
        } else {
            for (String key : store.orderedKeys) {
                if (key.contains(in)) {
                    store.put(key, store.get(key).replace(toReplace, replaceBy));
                }
            }
        }
        return in;
    }

    public String getName() {
        return name;
    }

    public ETCFunctionTypes getType() {
        return type;
    }

    public List<String> getArgs() {
        return args;
    }

    public Boolean getIsValid() {
        return isValid;
    }
}
