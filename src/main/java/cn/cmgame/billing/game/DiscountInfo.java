/*
 * Model for a discount, holding its id, type, period and rate as unparsed strings.
 * createParserEntry returns a ParserEntry named "discountinfo" whose createModel makes an empty
 * DiscountInfo. Its field map binds four lowercase keys to accessors that read and write the
 * fields directly, bypassing the setters. Each accessor casts its ParserRegistry argument to
 * DiscountInfo, so passing another model type throws ClassCastException.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.parser.ParserEntry;
import cn.cmgame.sdk.parser.ParserRegistry;

/**
 * 折扣信息的类
 */
public class DiscountInfo extends ParserRegistry {

	String discountId;// 折扣ID
	/**
	 * No fixed set of values is checked here; the type is stored and returned exactly as parsed.
	 */
	String discountType;
	String discountPeriod;// 折扣期限
	String discountRate;// 折扣折率

	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public void setDiscountPeriod(String discountPeriod) {
		this.discountPeriod = discountPeriod;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getDiscountId() {
		return discountId;
	}

	public String getDiscountType() {
		return discountType;
	}

	public String getDiscountPeriod() {
		return discountPeriod;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	/**
	 * Each call builds a separate entry and a new set of accessors; nothing is cached between
	 * calls.
	 */
	public static ParserEntry createParserEntry() {
		ParserEntry parserEntry = new ParserEntry(
				DiscountInfo.class, "discountinfo") {
			@Override
			public ParserRegistry createModel() {
				return new DiscountInfo();
			}
		};

		parserEntry.getFieldMap().put("discountid",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((DiscountInfo) parserRegistry).discountId;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((DiscountInfo) parserRegistry).discountId = value;
					}

				});

		parserEntry.getFieldMap().put("discounttype",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((DiscountInfo) parserRegistry).discountType;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((DiscountInfo) parserRegistry).discountType = value;
					}

				});

		parserEntry.getFieldMap().put("discountperiod",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((DiscountInfo) parserRegistry).discountPeriod;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((DiscountInfo) parserRegistry).discountPeriod = value;
					}

				});

		// Like the other keys, the rate stays a string, so any numeric conversion is left to the
		// code that reads it.
		parserEntry.getFieldMap().put("discountrate",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((DiscountInfo) parserRegistry).discountRate;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((DiscountInfo) parserRegistry).discountRate = value;
					}
				});
		return parserEntry;
	}

}
