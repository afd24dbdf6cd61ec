package com.fenvovo.thenightsky;
// SKELETON: compile-only, replaced by the billing work
public class Consts {
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR }
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
}
