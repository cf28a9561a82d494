// Stand-in for the SDK framework's Entity: base type of everything a Schema builds.
package cn.cmgame.sdk.schema;

public class Entity {
}
