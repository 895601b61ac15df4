package com.fenrazo.common.domain.dto;

/**
 * 缓存的推送消息
 * <p>
 * One custom push message kept until the user answers it: its title, text and the ids of the
 * task and the message it belongs to.
 */
public class NotificationDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String taskId;
	private String msgId;

	public NotificationDto() {
		super();
	}

	public NotificationDto(String title, String content, String taskId, String msgId) {
		this.title = title;
		this.content = content;
		this.taskId = taskId;
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getMsgId() {
		return msgId;
	}
}
