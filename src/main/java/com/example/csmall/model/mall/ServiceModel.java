/*
 * Holds service text as Summary and Verbose sections, each a title with a list of content lines.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class ServiceModel {
    /**
     * Two separator strings: an ideographic enumeration comma, and a blank line made of two
     * newlines.
     */
    public static final String SEPERATOR_SHORT = "、";
    public static final String SEPERATOR_LONG = "\n\n";

    public static class Summary{
        public String title;
        public List<String> content;
    }
    public static class Verbose{
        public String title;
        public List<String> content;
    }
    public class Data{
        public List<Summary> summary;
        public List<Verbose> verbose;
    }
    public String msg;
    public String success;
    public Data  data;

}
