package com.braveto.w22.constant;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of table_user in the FinalDb database (see NewDBHelper, whose raw SQL names the table and
 * the columns userId, cmd, time and value). time is in milliseconds; cmd is one of the
 * NewDBHelper.CMD_ codes; backup holds the diastolic value of a blood row and 0 otherwise.
 */
@Table(name = "table_user")
public class NewEntity {
	/** Primary key, assigned by the database. */
	private int id;
	private long userId;
	private int cmd;
	private long time;
	private long value;
	private long backup;

	/** Used by FinalDb when it reads rows back. */
	public NewEntity() {
	}

	public NewEntity(long userId, int cmd, long time, long value, long backup) {
		this.userId = userId;
		this.cmd = cmd;
		this.time = time;
		this.value = value;
		this.backup = backup;
	}

	public int getCmd() {
		return cmd;
	}

	public long getTime() {
		return time;
	}

	public long getValue() {
		return value;
	}

	public long getBackup() {
		return backup;
	}

	@Override
	public String toString() {
		return "NewEntity [id=" + id + ", userId=" + userId + ", cmd=" + cmd
				+ ", time=" + time + ", value=" + value + ", backup=" + backup + "]";
	}
}
