/*
 * Collects the lookup names of entity queries as string constants, written in the lowercase
 * "query." form that MolangCompiler.normalize produces, so lookups keyed by normalized names match
 * them.
 */
package mod.azure.azurelib.core.molang;

/// The names of the entity queries registered by the game side.
public final class MolangQueries {

	public static final String GET_EQUIPPED_ITEM_NAME = "query.get_equipped_item_name";
	public static final String IS_ITEM_NAME_ANY = "query.is_item_name_any";
	public static final String EQUIPPED_ITEM_ANY_TAG = "query.equipped_item_any_tag";
	public static final String EQUIPPED_ITEM_ALL_TAGS = "query.equipped_item_all_tags";
	public static final String IS_NAME_ANY = "query.is_name_any";
	public static final String GET_NEARBY_ENTITIES = "query.get_nearby_entities";
	public static final String GET_NEARBY_ENTITIES_EXCEPT_SELF = "query.get_nearby_entities_except_self";

	/**
	 * Private and empty, so this holder of constants is never instantiated.
	 */
	private MolangQueries() {
	}
}
