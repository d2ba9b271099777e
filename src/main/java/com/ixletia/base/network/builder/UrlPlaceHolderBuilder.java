/*
 * Fills {{name}} placeholders, allowing spaces inside the braces. build replaces every match, so
 * "/u/{{ id }}" with id=7 gives "/u/7".
 */
package com.ixletia.base.network.builder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPlaceHolderBuilder {

    static final Pattern urlPlaceHolderPattern = Pattern.compile("\\{\\{\\s*\\S+\\s*\\}\\}");

    public static String build(String origin, String name, String value) {

        Pattern p = Pattern.compile("\\{\\{\\s*"+name+"\\s*\\}\\}");

        return origin.replaceAll(p.pattern(), Matcher.quoteReplacement(value));
    }
}
