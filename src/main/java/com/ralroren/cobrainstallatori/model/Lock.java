/*
 * Serializable lock identifier made of an id and a group, plus an enum of lock management
 * operations, each carrying a description string equal to its name.
 */
package com.ralroren.cobrainstallatori.model;

import java.io.Serializable;

public class Lock implements Serializable {

	private static final long serialVersionUID = -560884202750647672L;

	public enum LockEntityManagementType {
		LOCK_ENTITY("LOCK_ENTITY"), 
		UNLOCK_ENTITY("UNLOCK_ENTITY"), 
		LOCKED_ENTITY_CHECK("LOCKED_ENTITY_CHECK");
		
		private String desc;
		
		private LockEntityManagementType(String description) {
			this.desc = description;
		}
		
		public String getDesc() {
			return desc;
		}
	}

	private String lockId;
	private String lockGroup;

	public Lock() {
		super();
	}
	
	public Lock(String lockId, String lockGroup) {
		super();
		this.lockId = lockId;
		this.lockGroup = lockGroup;
	}
	
	/**
	 * Valid when at least one of group or id is set; both null means no lock, so the no-argument
	 * constructor yields an invalid lock.
	 */
	public boolean isLockValid() {
		return this.lockGroup!=null || this.lockId!=null;
	}
	
	public String getLockGroup() {
		return lockGroup;
	}

	public void setLockGroup(String lockGroup) {
		this.lockGroup = lockGroup;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

}
