/*
 * Holds two string settings, a special channel and a cmccPhoneFilter value, and builds a
 * ParserEntry named "configextend" that lets a parser create this model and read or write each
 * setting by a lowercase key. The entry's createModel returns a fresh ConfigExtend on each call,
 * and both accessors cast the passed ParserRegistry to ConfigExtend, so they only work on
 * instances of this class.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.parser.ParserEntry;
import cn.cmgame.sdk.parser.ParserRegistry;

/**
 * 配置
 */
public class ConfigExtend extends ParserRegistry {

	private String specialChannel;
	private String cmccPhoneFilter;

	public void setSpecialChannel(String specialChannel) {
		this.specialChannel = specialChannel;
	}

	public void setCmccPhoneFilter(String cmccPhoneFilter) {
		this.cmccPhoneFilter = cmccPhoneFilter;
	}

	public String getSpecialChannel() {
		return specialChannel;
	}

	public String getCmccPhoneFilter() {
		return cmccPhoneFilter;
	}

	public static ParserEntry createParserEntry() {
		ParserEntry parserEntry = new ParserEntry(
				ConfigExtend.class, "configextend") {
			@Override
			public ParserRegistry createModel() {
				return new ConfigExtend();
			}
		};

		// These accessors go through the public getters and setters, where the other models'
		// accessors write fields directly.
		parserEntry.getFieldMap().put("specialchannel",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((ConfigExtend) parserRegistry)
								.getSpecialChannel();
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((ConfigExtend) parserRegistry).setSpecialChannel(value);
					}

				});

		parserEntry.getFieldMap().put("cmccphonefilter",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((ConfigExtend) parserRegistry)
								.getCmccPhoneFilter();
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((ConfigExtend) parserRegistry).setCmccPhoneFilter(value);
					}

				});
		return parserEntry;
	}

}
