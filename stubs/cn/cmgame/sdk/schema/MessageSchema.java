// Stand-in for the SDK framework's MessageSchema: the Schema of a response message.
package cn.cmgame.sdk.schema;

public abstract class MessageSchema extends Schema {

	public MessageSchema(Class type, String tag) {
		super(type, tag);
	}

	public abstract ParserRegistry createMessage();

	public Entity newInstance() {
		return createMessage();
	}
}
