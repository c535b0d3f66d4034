// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.zlibrary.core.money;

import java.io.Serializable;
import java.math.BigDecimal;

public class Money implements Serializable {
	private static final long serialVersionUID = 1L;

	public final BigDecimal Amount;
	public final String Currency;

	public Money(BigDecimal amount, String currency) {
		Amount = amount;
		Currency = currency;
	}
}
