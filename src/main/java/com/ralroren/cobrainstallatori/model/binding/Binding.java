package com.ralroren.cobrainstallatori.model.binding;

import com.ralroren.cobrainstallatori.model.Practice;

import java.util.List;

/**
 * An installation waiting for a device serial to be bound to its vehicle: the practice data plus
 * the swap flag, the order options and the lock taken by the detail call.
 */
public class Binding extends Practice {

	/**
	 * 1 together with operation type MAINTENANCE marks a device swap, which is closed through the
	 * call center.
	 */
	private int operationswap;
	private List<String> orderOptions;

	public int getOperationswap() {
		return operationswap;
	}

	public void setOperationswap(int operationswap) {
		this.operationswap = operationswap;
	}

	public List<String> getOrderOptions() {
		return orderOptions;
	}

	public void setOrderOptions(List<String> orderOptions) {
		this.orderOptions = orderOptions;
	}
}
