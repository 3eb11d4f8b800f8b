package com.albeza.shop_library.utils;

import java.util.regex.Pattern;

public class ABRegUtil {

    /**
     * True when the whole input matches the regex; null input never matches.
     */
    public static boolean matches(String input, String regex) {
        return input != null && Pattern.compile(regex).matcher(input).matches();
    }
}
