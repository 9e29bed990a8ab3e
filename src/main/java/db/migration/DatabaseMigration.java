package db.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Base class for a migration of the database from a start version to an end version.
 */
public abstract class DatabaseMigration {
   public final int startVersion;
   public final int endVersion;

   /**
    * Receives the open database; subclasses make the changes needed between startVersion and
    * endVersion.
    */
   public abstract void migrate(SupportSQLiteDatabase database);

   public DatabaseMigration(int startVersion, int endVersion) {
      this.startVersion = startVersion;
      this.endVersion = endVersion;
   }
}
