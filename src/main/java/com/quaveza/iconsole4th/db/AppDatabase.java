/*
 * Declares the DBFlow database "AppDatabase" at schema version 13, together with the migrations
 * that bring older installs up to that version. Each nested class extends AlterTableMigration for
 * either ActivityRecord or UserProfile and queues added columns in onPreMigrate. On upgrade,
 * DBFlow runs, in version order, every migration whose version is above the installed version and
 * at or below VERSION. The column names and SQLite types here must agree with what the table
 * models map.
 */
package com.quaveza.iconsole4th.db;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
public class AppDatabase {
  /**
   * Raising this number triggers the upgrade path. For example, an install at version 10 applies
   * Migration11, Migration12 and Migration13 in that order.
   */
  public static final int VERSION = 13;
  public static final String NAME = "AppDatabase";

  /**
   * The lowest migration version here is 4, so this step runs only when upgrading from version 3
   * or below.
   */
  @Migration(version = 4, database = AppDatabase.class)
  public static class Migration4 extends AlterTableMigration<ActivityRecord> {
    public Migration4(Class<ActivityRecord> table) {
      super(table);
    }

    @Override
    public void onPreMigrate() {
      // Each addColumn becomes one ALTER TABLE ADD COLUMN statement when the migration runs. Rows
      // that already exist get NULL in the new column.
      addColumn(SQLiteType.INTEGER, "syncToCloud");
    }
  }

  @Migration(version = 5, database = AppDatabase.class)
  public static class Migration5 extends AlterTableMigration<UserProfile> {
    public Migration5(Class<UserProfile> table) {
      super(table);
    }

    @Override
    public void onPreMigrate() {
      addColumn(SQLiteType.INTEGER, "notification");
    }
  }

  @Migration(version = 6, database = AppDatabase.class)
  public static class Migration6 extends AlterTableMigration<UserProfile> {
    public Migration6(Class<UserProfile> table) {
      super(table);
    }

    @Override
    public void onPreMigrate() {
      // Both columns are added in the same upgrade step, in the order listed.
      addColumn(SQLiteType.INTEGER, "notificationInterval");
      addColumn(SQLiteType.INTEGER, "notificationType");
    }
  }


  @Migration(version = 7, database = AppDatabase.class)
  public static class Migration7 extends AlterTableMigration<ActivityRecord> {
    public Migration7(Class<ActivityRecord> table) {
      super(table);
    }

    @Override
    public void onPreMigrate() {
      // The eight columns of this step are all added to ActivityRecord. Six are INTEGER and the
      // two speeds are REAL.
      addColumn(SQLiteType.INTEGER, "warmup_duration");
      addColumn(SQLiteType.INTEGER, "high_intensity_level");
      addColumn(SQLiteType.INTEGER, "high_intensity_rpm");
      addColumn(SQLiteType.INTEGER, "rest_duration");
      addColumn(SQLiteType.INTEGER, "rest_level");
      addColumn(SQLiteType.INTEGER, "rest_rpm");
      addColumn(SQLiteType.REAL, "high_intensity_speed");
      addColumn(SQLiteType.REAL, "rest_speed");
    }
  }
  @Migration(version = 8, database = AppDatabase.class)
  public static class Migration8 extends AlterTableMigration<UserProfile> {
    public Migration8(Class<UserProfile> table) {
      super(table);
    }
    @Override
    public void onPreMigrate() {
      // These are TEXT columns, and existing profiles start with NULL in both.
      addColumn(SQLiteType.TEXT, "bsToekn");
      addColumn(SQLiteType.TEXT, "bsRenewToken");
    }
  }

  @Migration(version = 9, database = AppDatabase.class)
  public static class Migration9 extends AlterTableMigration<ActivityRecord> {
    public Migration9(Class<ActivityRecord> table) {
      super(table);
    }
    @Override
    public void onPreMigrate() {
      addColumn(SQLiteType.TEXT, "os");
      addColumn(SQLiteType.TEXT, "workout_source");
      addColumn(SQLiteType.INTEGER, "workout_version");
    }
  }
  @Migration(version = 10, database = AppDatabase.class)
  public static class Migration10 extends AlterTableMigration<ActivityRecord> {
    public Migration10(Class<ActivityRecord> table) {
      super(table);
    }
    @Override
    public void onPreMigrate() {
      addColumn(SQLiteType.REAL, "bai");
    }
  }
  @Migration(version = 11, database = AppDatabase.class)
  public static class Migration11 extends AlterTableMigration<ActivityRecord> {
    public Migration11(Class<ActivityRecord> table) {
      super(table);
    }
    @Override
    public void onPreMigrate() {
      // The two targets are stored as TEXT, while the HRV and deviation values are REAL.
      addColumn(SQLiteType.TEXT, "rpmTarget");
      addColumn(SQLiteType.TEXT, "wattTarget");
      addColumn(SQLiteType.REAL, "rmssdHrv");
      addColumn(SQLiteType.REAL, "standardDeviationWatt");
      addColumn(SQLiteType.REAL, "standardDeviationRpm");
    }
  }
  @Migration(version = 12, database = AppDatabase.class)
  public static class Migration12 extends AlterTableMigration<UserProfile> {
    public Migration12(Class<UserProfile> table) {
      super(table);
    }
    @Override
    public void onPreMigrate() {
      addColumn(SQLiteType.INTEGER, "privacy_policy");
    }
  }
  /**
   * This version equals VERSION. A migration numbered above VERSION would never run, so each new
   * step needs VERSION raised to match.
   */
  @Migration(version = 13, database = AppDatabase.class)
  public static class Migration13 extends AlterTableMigration<ActivityRecord> {
    public Migration13(Class<ActivityRecord> table) {
      super(table);
    }
    @Override
    public void onPreMigrate() {
      // Existing activity records start with NULL in all five columns added by this step.
      addColumn(SQLiteType.INTEGER, "calories_source");
      addColumn(SQLiteType.INTEGER, "heart_rate_source");
      addColumn(SQLiteType.TEXT, "ble_hr_source_name");
      addColumn(SQLiteType.INTEGER, "resistanceFeature");
      addColumn(SQLiteType.INTEGER, "isManual");
    }
  }
}
