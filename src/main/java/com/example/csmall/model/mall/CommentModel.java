/*
 * Holds one page of comments: pageSize and recordCount are ints, and each Data entry has content,
 * a parentId, a long time, attached Images and its Commenter.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class CommentModel {
    public String msg;
    public String success;
    public int    pageSize;
    public int    recordCount;
    public List<Data>   data;
    public class Data{
        public String  id;
        public String  content;
        public String  parentId;
        public long    time;
        public List<Images>  images;
        public Commenter commenter;
    }
    public class  Images{
        public String alt;
        public String desc;
        public String imgUrl;
    }
    public class   Commenter{
        public String  id;
        public String  nick;
        public String type;
    }
}
