/*
 * Mutable mail payload holding a subject, a body and an attachment path, with default text for the
 * subject and body.
 */
package com.example.csmall.component.mail;

import com.example.csmall.business.VersionManager;

/**
 * 发邮件数据，包括标题、内容、附件。
 */
public class MailData {

    public static final String TITLE_FEEDBACK = "反馈" + VersionManager.getVersionName();

    public String mailTitle = "默认标题";

    public String mailContent = "默认内容";

    public String mailAttach;

}
