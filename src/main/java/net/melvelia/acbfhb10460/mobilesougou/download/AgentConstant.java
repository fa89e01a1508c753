/*
 * Holds the download-task table name, equal to DBHelper.DOWNLOADTASK_TABLE.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

/**
 * 数据库常量
 */
public interface AgentConstant {

	public static final String DOWNLOADTASK_TABLE = "downloadtask";

}
