package mod.azure.azurelib.common.hitbox;

/**
 * What a hitbox does.
 *
 * <ul>
 * <li>{@link #COMBAT} - picked and hit by projectiles. The default.</li>
 * <li>{@link #INTERACT} - picked for right-clicks, but not hit by projectiles
 * ({@code AzHitbox.Builder.interact()} in code).</li>
 * <li>{@link #ANCHOR} - neither picked nor hit by projectiles.</li>
 * </ul>
 */
public enum AzHitboxRole {

    COMBAT, INTERACT, ANCHOR;

    /**
     * @return whether boxes of this role can be picked
     */
    public boolean isPickable() {
        return this != ANCHOR;
    }

    /**
     * @return whether boxes of this role stop projectiles
     */
    public boolean blocksProjectiles() {
        return this == COMBAT;
    }
}
