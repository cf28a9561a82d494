// Stand-in for the SDK framework's message base (schema.ParserRegistry): base of the responses and the models.
package cn.cmgame.sdk.schema;

public class ParserRegistry extends Entity {
}
