/*
 * Holds msg and success strings plus a list of article rows with title, text, author id and image
 * columns.
 */
package com.example.csmall.model;

import java.util.List;

public class PostComunityModel {
    public List<data> data;
    public String msg;
    public String success;
    public class  data{
        public String ROW_NUMBER;
        public String pt_article_aid;
        public String pt_article_ctime;
        public String  pt_article_id;
        public String pt_article_img;
        /**
         * Three fixed image columns instead of a list, so a fourth image has no slot.
         */
        public String pt_article_img2;
        public String pt_article_img3;

        public String pt_article_text;
        public String pt_article_title;
        public String pt_article_userid;
    }
}
