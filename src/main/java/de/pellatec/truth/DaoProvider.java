package de.pellatec.truth;

/** Gives the store of the `ghd` table (GtDatabase). */
public interface DaoProvider {
    LocalStore dao();
}
