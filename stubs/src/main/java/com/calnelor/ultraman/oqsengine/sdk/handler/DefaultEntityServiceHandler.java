package com.calnelor.ultraman.oqsengine.sdk.handler;

/**
 * Stand-in for the entity-store SDK's base of entity command handlers: a subclass's
 * {@code @QueryHandler} methods take the create / update / delete commands of an entity code.
 */
public class DefaultEntityServiceHandler {
}
