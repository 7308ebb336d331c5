/*
 * A feedback message as stored in the local feedback table by FeedbackDAO.
 */
package com.seltanor.happysignature.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Table(name = "feedback")
public class FeedbackVo {
    /**
     * autoGen is false, so the id is not generated; saveOrUpdate in FeedbackDAO matches rows by
     * this id.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private long id;
    @Column(name = "content")
    private String content;
    @Column(name = "type")
    private int type;//1 用户留言，其它为客服回复
    @Column(name = "fbTime")
    private Date fbTime;
}
