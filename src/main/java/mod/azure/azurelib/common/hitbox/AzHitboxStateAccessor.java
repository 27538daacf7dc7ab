package mod.azure.azurelib.common.hitbox;

import org.jetbrains.annotations.Nullable;

/**
 * Duck interface on entities, holding the live {@link AzHitboxState}.
 */
public interface AzHitboxStateAccessor {

	/** The state, or {@code null} if none has been installed. */
	@Nullable
	AzHitboxState azurelib$getHitboxState();

	/** Installs the state, replacing any previous one. */
	void azurelib$setHitboxState(@Nullable AzHitboxState state);
}
