package com.valtetro.android.config;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * One named style group of the "styles" configuration (colours as hex strings, logo flags and URLs).
 * Keys absent from the JSON keep Java defaults: 0, false and null.
 */
public final class StyleGroup {

	@JsonDeserialize(using=ColorDeserializer.class)
	public int accentColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int addButtonColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int background;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int backgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int bgSelected;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int bgUnselected;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int borderColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int buttonBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int buttonColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int buttonTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int buttonTintColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int categoryBgColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int categoryFocusBgColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int categoryFocusTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int categoryTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int costColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int descriptionColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int disabledButtonColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int dividerColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int fieldBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int fieldTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int foreground;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int highlightTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int iconColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int itemCountColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int itemName;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int itemNameColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int itemTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int logoTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int logoutButtonColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int mainBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int mainColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int nameColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int normalBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int normalColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int normalTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int orderNumber;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int orderViewBgColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int orderViewTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int orderViewTextColor1;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int orderViewTextColor2;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int orderViewTextColor4;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int refundedTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int primary;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int primaryColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int quantityColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int removeButtonColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int rootBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int rowBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int rowTitleColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int seatTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int seatTitleColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int secondary;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int secondaryBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int secondaryColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int sectionTitleColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int selectedBackgroundColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int selectedColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int selectedTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int separatorColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int subtitleColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int tableBackground;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int text;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int textColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int textSelected;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int textUnselected;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int tick;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int tipSelectedStrokeColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int tipSelectedTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int tipStrokeColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int tipTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int titleColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int totalTextColor;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int wheelBackgroundColor;

	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean blackLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean customLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean darkLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean showAppetizeLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean showLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean useAppetizeLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean useBlackLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean useBuiltInLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean useDarkLogo;
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean useDefaultLogo;

	public String logoUrl;
	public String logoImageUrl;
	public int textSize;
}
