/*
 * Room database declaration with LocationEntity as its only entity, at schema version 4, with
 * schema export off, giving access to a LocalStore DAO.
 */
package de.pellatec.truth.components.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import de.pellatec.truth.DaoProvider;
import de.pellatec.truth.LocalStore;
import de.pellatec.truth.LocationEntity;

@Database(entities = {LocationEntity.class}, version = 4, exportSchema = false)

public abstract class GtDatabase extends RoomDatabase implements DaoProvider
{

   @Override
   public abstract LocalStore dao();

}
