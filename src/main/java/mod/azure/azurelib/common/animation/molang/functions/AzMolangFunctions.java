/*
 * Binds each query name from MolangQueries to the class that implements it in the shared
 * MolangParser instance, once per process. The parser is given classes, not instances, and every
 * class registered here exposes the (IValue[] values, String functionName) constructor its base
 * class requires.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.core.molang.MolangParser;
import mod.azure.azurelib.core.molang.MolangQueries;

/**
 * Registers AzLib-specific Molang functions with the {@link MolangParser}, under the names defined in
 * {@link MolangQueries}.
 *
 * <p>Idempotent — safe to call multiple times.</p>
 */
public final class AzMolangFunctions {

	private static boolean registered;

	/**
	 * Throws instead of doing nothing, so the holder cannot be instantiated even through
	 * reflection.
	 */
	private AzMolangFunctions() {
		throw new UnsupportedOperationException();
	}

	public static synchronized void register() {
		if (registered) {
			return;
		}
		// The flag is set before any registration and the method is synchronized, so repeated or
		// concurrent callers return early instead of registering twice. If a registration throws,
		// the flag stays set and later calls do not retry.
		registered = true;

		MolangParser parser = MolangParser.INSTANCE;
		parser.registerFunction(MolangQueries.GET_EQUIPPED_ITEM_NAME, GetEquippedItemName.class);
		parser.registerFunction(MolangQueries.IS_ITEM_NAME_ANY, IsItemNameAny.class);
		parser.registerFunction(MolangQueries.EQUIPPED_ITEM_ANY_TAG, EquippedItemAnyTag.class);
		parser.registerFunction(MolangQueries.EQUIPPED_ITEM_ALL_TAGS, EquippedItemAllTags.class);
		parser.registerFunction(MolangQueries.IS_NAME_ANY, IsNameAny.class);
		parser.registerFunction(MolangQueries.GET_NEARBY_ENTITIES, GetNearbyEntities.class);
		parser.registerFunction(MolangQueries.GET_NEARBY_ENTITIES_EXCEPT_SELF, GetNearbyEntitiesExceptSelf.class);
	}

}
