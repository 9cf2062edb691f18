/*
 * Sends a mail over authenticated SMTP with STARTTLS on a new background thread. sendFeedbackAsync
 * and sendMainAsync each start a thread that calls sendMail. sendMail builds a message from
 * MailData with an HTML body and an optional file attachment, then sends it to a fixed recipient.
 * Errors are only printed and logged inside the thread, so callers get no result.
 */
package com.example.csmall.component.mail;

import android.text.TextUtils;
import android.util.Log;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FileUtil;
import com.example.csmall.business.DirManager;

import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 发邮件的辅助类
 */
public class MailHelper {

    private static final String TAG = "MailHelper";

    /**
     * Used both as the session's mail.smtp.host and as the host passed to transport.connect.
     */
    private static final String SMTP = "smtp.163.com";
    private static final String ACCOUNT = "feedback@mail.example";// 发件人账号
    /**
     * Passed with ACCOUNT to transport.connect when authenticating.
     */
    private static final String PASSWORD = "YOUR_SMTP_AUTH_CODE"; // SMTP服务授权码
    private static final String ACCOUNT_RECEIVE = "feedback@mail.example";// 收件人账号

    public static void sendFeedbackAsync(final MailData mailData) {
        if (null == mailData) {
            LogHelper.e(TAG, "mailData == null");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // 附上最新的日志文件
                mailData.mailAttach = FileUtil.lastFile(DirManager.getDirLog());
                try {
                    sendMail(mailData);
                    Log.d(TAG, "已启动发邮件");
                } catch (MessagingException e) {
                    e.printStackTrace();
                    LogHelper.d(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogHelper.d(e.toString());
                }
            }
        }).start();
    }

    /**
     * Unlike sendFeedbackAsync, it adds no log attachment and sends whatever mailAttach the caller
     * set.
     */
    public static void sendMainAsync(final MailData mailData) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    sendMail(mailData);
                    Log.d(TAG, "已启动发邮件");
                } catch (MessagingException e) {
                    e.printStackTrace();
                    LogHelper.d(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    LogHelper.d(e.toString());
                }
            }
        }).start();
    }

    /**
     * 发邮件
     * 注意：不能在main线程执行
     *
     * @param mailData 邮件数据
     */
    private static void sendMail(MailData mailData) throws MessagingException, IOException {
        Properties props = new Properties();

        // 连接所需的最基本参数
        props.put("mail.smtp.host", SMTP);

        //表示SMTP发送邮件，需要进行身份验证
        props.put("mail.smtp.auth", "true");

        // 通过STARTTLS加密连接，并校验服务器证书及主机名
        props.put("mail.smtp.starttls.enable", "true");
        // With STARTTLS required, a server that does not offer it makes the send fail with a
        // MessagingException instead of continuing unencrypted.
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");


        // 得到会话对象
        Session session = Session.getInstance(props);

        session.setDebug(true);

        // 创建邮件实体
        MimeMessage message = new MimeMessage(session);

        // 设置邮件的发送者
        Address address = new InternetAddress(ACCOUNT);
        message.setFrom(address);

        // 设置邮件的接收者
        Address toAddress = new InternetAddress(ACCOUNT_RECEIVE);
        message.addRecipient(Message.RecipientType.TO, toAddress);

        // 设置邮件的主题
        message.setSubject(mailData.mailTitle);


        // ///////////////// 编辑正文+附件 ///////////////
        Multipart mp = new MimeMultipart();

        // 正文
        {
            MimeBodyPart mbp = new MimeBodyPart();
            // The body goes out as UTF-8 HTML, so markup in mailContent is rendered.
            mbp.setContent(mailData.mailContent, "text/html;charset=utf-8");
            mp.addBodyPart(mbp);
        }

        // 附件
        if (!TextUtils.isEmpty(mailData.mailAttach)) {
                MimeBodyPart mbp = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(mailData.mailAttach);
                mbp.setDataHandler(new DataHandler(fds));
                // getName gives only the file name, so the directory part of the path is not shown
                // to the recipient.
                mbp.setFileName(fds.getName());
                mp.addBodyPart(mbp);
        }

        // 整个邮件的MimeMultipart 设置到邮件的 MimeMessage中
        message.setContent(mp);


        // 保存邮件
        message.saveChanges();

        //发送消息
        Transport transport = session.getTransport("smtp");

        try {
            transport.connect(SMTP, ACCOUNT, PASSWORD);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            // Closing in finally releases the connection even when connect or sendMessage throws;
            // the exception still reaches the thread's catch blocks.
            transport.close();
        }
        System.out.println("邮件发送成功！");
    }

}
