package com.valtetro.android.card;

import com.valtetro.android.AppUtils;

/**
 * Names the brand of a (possibly partial) card number: "CHASE" for the sponsor bank's cards, else
 * "VISA", "MC", "AMEX", "DISC", "DINERS", "JCB", or "UNKNOWN".
 */
public final class CardTypeLookup {

	/** Leading digits of the sponsor bank's cards. */
	private static final String[] CHASE_PREFIXES = { "414720", "426684" };

	private CardTypeLookup() {
	}

	public static String detectBrand(String cardNumber) {
		String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
		for (String prefix : CHASE_PREFIXES) {
			if (digits.startsWith(prefix)) {
				return "CHASE";
			}
		}
		AppUtils.CardType type = digits.length() == 0 ? null : AppUtils.CardType.detectCardType(digits);
		if (type == null) {
			return "UNKNOWN";
		}
		switch (type) {
		case MASTERCARD:
			return "MC";
		case DISCOVER:
			return "DISC";
		case DINERS_CLUB:
			return "DINERS";
		default:
			return type.name();
		}
	}
}
