/*
 * Maps ActivityRecord objects to and from the SQLite table `ActivityRecord` through the DBFlow
 * ModelAdapter contract. Static Property objects name each of the 59 columns for building queries,
 * and getProperty resolves them by name. The bind methods copy model fields into ContentValues or
 * prepared statements, and loadFromCursor copies a row back. All of these, and the SQL strings at
 * the bottom, rely on one shared column order. Twelve list-valued columns are stored as TEXT: two
 * converter instances held by the adapter serialise them, and the static properties reach those
 * converters through the adapter that FlowManager has registered.
 */
package com.quaveza.iconsole4th.db;

import android.content.ContentValues;

import com.quaveza.iconsole4th.db.converter.PathListConverter;
import com.quaveza.iconsole4th.db.converter.ValueStampListConverter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;

/**
 * Every SQL string, bind method and the ALL_COLUMN_PROPERTIES array here follows the same column
 * order, from id through syncToCloud. Adding, removing or moving a column therefore means editing
 * getCreationQuery, the three INSERT and UPDATE strings, all bind methods, loadFromCursor,
 * getProperty and the array together. Otherwise placeholder positions silently shift onto the
 * wrong columns.
 */
public final class ActivityRecord_Table extends ModelAdapter<ActivityRecord> {
  /**
   * Holds the reference to {@link com.quaveza.iconsole4th.db.converter.PathListConverter}
   */
  private final PathListConverter typeConverterPathListConverter = new PathListConverter();

  /**
   * Holds the reference to {@link com.quaveza.iconsole4th.db.converter.ValueStampListConverter}
   */
  private final ValueStampListConverter typeConverterValueStampListConverter = new ValueStampListConverter();

  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<Long>(ActivityRecord.class, "id");

  /**
   * Each Property is a typed handle on one column. Queries can use it to build conditions, for
   * example type.eq(3) gives a condition on `type`. getProperty returns these same static
   * instances when it is given a column name.
   */
  public static final Property<Integer> type = new Property<Integer>(ActivityRecord.class, "type");

  public static final Property<Integer> secondary_type = new Property<Integer>(ActivityRecord.class, "secondary_type");

  public static final Property<Integer> brand = new Property<Integer>(ActivityRecord.class, "brand");

  public static final Property<Integer> machine = new Property<Integer>(ActivityRecord.class, "machine");

  /**
   * start_time and end_time are bound with bindLong and read with getLongOrDefault. They sit in
   * INTEGER columns, so the full 64-bit value round-trips.
   */
  public static final Property<Long> start_time = new Property<Long>(ActivityRecord.class, "start_time");

  public static final Property<Long> end_time = new Property<Long>(ActivityRecord.class, "end_time");

  public static final Property<Integer> duration = new Property<Integer>(ActivityRecord.class, "duration");

  /**
   * Double properties such as this one are bound with bindDouble into REAL columns. Nothing here
   * rounds or clamps the values.
   */
  public static final Property<Double> total_distance = new Property<Double>(ActivityRecord.class, "total_distance");

  public static final Property<Double> total_calories = new Property<Double>(ActivityRecord.class, "total_calories");

  public static final Property<Double> avg_hr = new Property<Double>(ActivityRecord.class, "avg_hr");

  public static final Property<Double> avg_speed = new Property<Double>(ActivityRecord.class, "avg_speed");

  public static final Property<Double> avg_pace = new Property<Double>(ActivityRecord.class, "avg_pace");

  public static final Property<Double> avg_rpm = new Property<Double>(ActivityRecord.class, "avg_rpm");

  public static final Property<Double> avg_watt = new Property<Double>(ActivityRecord.class, "avg_watt");

  public static final Property<Double> bai = new Property<Double>(ActivityRecord.class, "bai");

  public static final Property<Double> rmssdHrv = new Property<Double>(ActivityRecord.class, "rmssdHrv");

  public static final Property<Double> standardDeviationWatt = new Property<Double>(ActivityRecord.class, "standardDeviationWatt");

  public static final Property<Double> standardDeviationRpm = new Property<Double>(ActivityRecord.class, "standardDeviationRpm");

  public static final Property<Integer> max_altitude = new Property<Integer>(ActivityRecord.class, "max_altitude");

  /**
   * String columns like hr_source are bound with bindStringOrNull, so a null field is stored as
   * SQL NULL rather than as text.
   */
  public static final Property<String> hr_source = new Property<String>(ActivityRecord.class, "hr_source");

  public static final Property<Integer> rep = new Property<Integer>(ActivityRecord.class, "rep");

  public static final Property<String> notes = new Property<String>(ActivityRecord.class, "notes");

  /**
   * A TypeConvertedProperty lets queries on this column compare against the stored String form
   * while the model field is an ArrayList. The getter runs on demand with the model class, asks
   * FlowManager for the registered adapter, casts it to this class and returns its converter.
   * Conditions built from this property therefore encode values the same way the bind methods do.
   */
  public static final TypeConvertedProperty<String, ArrayList> distance = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "distance", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        // The cast throws ClassCastException if the adapter registered for modelClass is not an
        // ActivityRecord_Table. The getter relies on FlowManager having registered this adapter
        // for ActivityRecord.
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  /**
   * Follows the same pattern as distance. heart_rate uses the shared sample-list converter, so its
   * values go through the same getDBValue/getModelValue pair.
   */
  public static final TypeConvertedProperty<String, ArrayList> heart_rate = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "heart_rate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> calories = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "calories", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> watt = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "watt", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> speed = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "speed", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> rpm = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "rpm", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> stroke = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "stroke", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> level = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "level", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> rpmTarget = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "rpmTarget", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> wattTarget = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "wattTarget", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterValueStampListConverter;
      }
    });

  /**
   * path and waypoint are the only converted properties whose getters return the path-list
   * converter. The other ten return the sample-list converter.
   */
  public static final TypeConvertedProperty<String, ArrayList> path = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "path", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterPathListConverter;
      }
    });

  public static final TypeConvertedProperty<String, ArrayList> waypoint = new TypeConvertedProperty<String, ArrayList>(ActivityRecord.class, "waypoint", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        ActivityRecord_Table adapter = (ActivityRecord_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.typeConverterPathListConverter;
      }
    });

  /**
   * The plain columns resume after the twelve converted ones. Their declaration order matches
   * their position in ALL_COLUMN_PROPERTIES and in every SQL string.
   */
  public static final Property<Integer> warmup_duration = new Property<Integer>(ActivityRecord.class, "warmup_duration");

  public static final Property<Integer> cycles = new Property<Integer>(ActivityRecord.class, "cycles");

  /**
   * The column name is used exactly as spelled here. The creation query, the bind methods and
   * loadFromCursor all repeat this spelling, so changing it in one place alone would break the
   * lookup by name.
   */
  public static final Property<Integer> high_intensity_druation = new Property<Integer>(ActivityRecord.class, "high_intensity_druation");

  public static final Property<Integer> high_intensity_level = new Property<Integer>(ActivityRecord.class, "high_intensity_level");

  public static final Property<Integer> high_intensity_rpm = new Property<Integer>(ActivityRecord.class, "high_intensity_rpm");

  public static final Property<Double> high_intensity_speed = new Property<Double>(ActivityRecord.class, "high_intensity_speed");

  public static final Property<Integer> rest_duration = new Property<Integer>(ActivityRecord.class, "rest_duration");

  public static final Property<Integer> rest_level = new Property<Integer>(ActivityRecord.class, "rest_level");

  public static final Property<Integer> rest_rpm = new Property<Integer>(ActivityRecord.class, "rest_rpm");

  public static final Property<Double> rest_speed = new Property<Double>(ActivityRecord.class, "rest_speed");

  public static final Property<Integer> machine_max_level = new Property<Integer>(ActivityRecord.class, "machine_max_level");

  public static final Property<Double> machine_max_speed = new Property<Double>(ActivityRecord.class, "machine_max_speed");

  public static final Property<String> bt_lib_ver = new Property<String>(ActivityRecord.class, "bt_lib_ver");

  public static final Property<String> phone_model = new Property<String>(ActivityRecord.class, "phone_model");

  public static final Property<String> os_version = new Property<String>(ActivityRecord.class, "os_version");

  public static final Property<String> os = new Property<String>(ActivityRecord.class, "os");

  public static final Property<String> workout_source = new Property<String>(ActivityRecord.class, "workout_source");

  public static final Property<Integer> workout_version = new Property<Integer>(ActivityRecord.class, "workout_version");

  public static final Property<Integer> calories_source = new Property<Integer>(ActivityRecord.class, "calories_source");

  public static final Property<Integer> heart_rate_source = new Property<Integer>(ActivityRecord.class, "heart_rate_source");

  public static final Property<String> ble_hr_source_name = new Property<String>(ActivityRecord.class, "ble_hr_source_name");

  /**
   * Boolean columns are stored as INTEGER. The bind methods write 1 for true and 0 for false, and
   * loadFromCursor treats a missing or NULL value as false.
   */
  public static final Property<Boolean> isManual = new Property<Boolean>(ActivityRecord.class, "isManual");

  public static final Property<Integer> resistanceFeature = new Property<Integer>(ActivityRecord.class, "resistanceFeature");

  public static final Property<Boolean> syncToCloud = new Property<Boolean>(ActivityRecord.class, "syncToCloud");

  /**
   * Holds all 59 properties in table column order: id, then the 58 columns that insert binds.
   * getAllColumnProperties returns this array, so its order matters wherever callers expand it
   * into a column list.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,type,secondary_type,brand,machine,start_time,end_time,duration,total_distance,total_calories,avg_hr,avg_speed,avg_pace,avg_rpm,avg_watt,bai,rmssdHrv,standardDeviationWatt,standardDeviationRpm,max_altitude,hr_source,rep,notes,distance,heart_rate,calories,watt,speed,rpm,stroke,level,rpmTarget,wattTarget,path,waypoint,warmup_duration,cycles,high_intensity_druation,high_intensity_level,high_intensity_rpm,high_intensity_speed,rest_duration,rest_level,rest_rpm,rest_speed,machine_max_level,machine_max_speed,bt_lib_ver,phone_model,os_version,os,workout_source,workout_version,calories_source,heart_rate_source,ble_hr_source_name,isManual,resistanceFeature,syncToCloud};

  /**
   * The converter fields above are created per adapter instance, so each adapter built from a
   * database definition holds its own pair of converters.
   */
  public ActivityRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ActivityRecord> getModelClass() {
    return ActivityRecord.class;
  }

  @Override
  public final String getTableName() {
    // The name is already wrapped in backticks, so it can go straight into SQL. It matches the
    // quoted name in the creation, insert, update and delete strings.
    return "`ActivityRecord`";
  }

  @Override
  public final ActivityRecord newInstance() {
    // Supplies a blank model. loadFromCursor assigns every mapped field, so constructor defaults
    // for those fields never survive a load from a row.
    return new ActivityRecord();
  }

  @Override
  public final Property getProperty(String name) {
    // Normalises the name before matching. For example, "type" becomes "`type`" so it hits the
    // case below, while an already quoted "`type`" passes through and matches the same way.
    name = QueryBuilder.quoteIfNeeded(name);
    // Matching uses String.equals, so it is case-sensitive: "`Type`" finds no case and falls to
    // the default branch.
    switch(name) {
      case "`id`":
        return id;
      case "`type`":
        return type;
      case "`secondary_type`":
        return secondary_type;
      case "`brand`":
        return brand;
      case "`machine`":
        return machine;
      case "`start_time`":
        return start_time;
      case "`end_time`":
        return end_time;
      case "`duration`":
        return duration;
      case "`total_distance`":
        return total_distance;
      case "`total_calories`":
        return total_calories;
      case "`avg_hr`":
        return avg_hr;
      case "`avg_speed`":
        return avg_speed;
      case "`avg_pace`":
        return avg_pace;
      case "`avg_rpm`":
        return avg_rpm;
      case "`avg_watt`":
        return avg_watt;
      case "`bai`":
        return bai;
      case "`rmssdHrv`":
        return rmssdHrv;
      case "`standardDeviationWatt`":
        return standardDeviationWatt;
      case "`standardDeviationRpm`":
        return standardDeviationRpm;
      case "`max_altitude`":
        return max_altitude;
      case "`hr_source`":
        return hr_source;
      case "`rep`":
        return rep;
      case "`notes`":
        return notes;
      case "`distance`":
        return distance;
      case "`heart_rate`":
        return heart_rate;
      case "`calories`":
        return calories;
      case "`watt`":
        return watt;
      case "`speed`":
        return speed;
      case "`rpm`":
        return rpm;
      case "`stroke`":
        return stroke;
      case "`level`":
        return level;
      case "`rpmTarget`":
        return rpmTarget;
      case "`wattTarget`":
        return wattTarget;
      case "`path`":
        return path;
      case "`waypoint`":
        return waypoint;
      case "`warmup_duration`":
        return warmup_duration;
      case "`cycles`":
        return cycles;
      case "`high_intensity_druation`":
        return high_intensity_druation;
      case "`high_intensity_level`":
        return high_intensity_level;
      case "`high_intensity_rpm`":
        return high_intensity_rpm;
      case "`high_intensity_speed`":
        return high_intensity_speed;
      case "`rest_duration`":
        return rest_duration;
      case "`rest_level`":
        return rest_level;
      case "`rest_rpm`":
        return rest_rpm;
      case "`rest_speed`":
        return rest_speed;
      case "`machine_max_level`":
        return machine_max_level;
      case "`machine_max_speed`":
        return machine_max_speed;
      case "`bt_lib_ver`":
        return bt_lib_ver;
      case "`phone_model`":
        return phone_model;
      case "`os_version`":
        return os_version;
      case "`os`":
        return os;
      case "`workout_source`":
        return workout_source;
      case "`workout_version`":
        return workout_version;
      case "`calories_source`":
        return calories_source;
      case "`heart_rate_source`":
        return heart_rate_source;
      case "`ble_hr_source_name`":
        return ble_hr_source_name;
      case "`isManual`":
        return isManual;
      case "`resistanceFeature`":
        return resistanceFeature;
      case "`syncToCloud`":
        return syncToCloud;
      default:
        // Any name that is not one of the 59 columns ends here, including names that belong to
        // another table's model.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(ActivityRecord model, Number id) {
    // Called with the key the database generated on insert. It stores that key in the model so
    // later update, delete and exists calls target the right row; a Long value passes through
    // longValue unchanged.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(ActivityRecord model) {
    // Returns the current key. exists() treats any value of 0 or below as a model that has not
    // been saved and skips the query.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Unlike the other names in this class, this one is returned without backticks.
    return "id";
  }

  @Override
  public final ModelSaver<ActivityRecord> createSingleModelSaver() {
    // The saver relies on getAutoIncrementingId and updateAutoIncrement above to read and write
    // the generated key.
    return new AutoIncrementModelSaver<ActivityRecord>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills 58 entries and leaves out `id`, so the AUTOINCREMENT column gets its value from the
   * database. Plain fields go in as they are, booleans become 1 or 0, and list fields become
   * converter strings or null.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, ActivityRecord model) {
    values.put("`type`", model.type);
    values.put("`secondary_type`", model.secondary_type);
    values.put("`brand`", model.brand);
    values.put("`machine`", model.machine);
    values.put("`start_time`", model.start_time);
    values.put("`end_time`", model.end_time);
    values.put("`duration`", model.duration);
    values.put("`total_distance`", model.total_distance);
    values.put("`total_calories`", model.total_calories);
    values.put("`avg_hr`", model.avg_hr);
    values.put("`avg_speed`", model.avg_speed);
    values.put("`avg_pace`", model.avg_pace);
    values.put("`avg_rpm`", model.avg_rpm);
    values.put("`avg_watt`", model.avg_watt);
    values.put("`bai`", model.bai);
    values.put("`rmssdHrv`", model.rmssdHrv);
    values.put("`standardDeviationWatt`", model.standardDeviationWatt);
    values.put("`standardDeviationRpm`", model.standardDeviationRpm);
    values.put("`max_altitude`", model.max_altitude);
    values.put("`hr_source`", model.hr_source);
    values.put("`rep`", model.rep);
    values.put("`notes`", model.notes);
    // A null list is stored as NULL and never reaches the converter. A non-null list, even an
    // empty one, is passed to getDBValue and stored as the string it returns.
    values.put("`distance`", model.distance != null ? typeConverterValueStampListConverter.getDBValue(model.distance) : null);
    values.put("`heart_rate`", model.heart_rate != null ? typeConverterValueStampListConverter.getDBValue(model.heart_rate) : null);
    values.put("`calories`", model.calories != null ? typeConverterValueStampListConverter.getDBValue(model.calories) : null);
    values.put("`watt`", model.watt != null ? typeConverterValueStampListConverter.getDBValue(model.watt) : null);
    values.put("`speed`", model.speed != null ? typeConverterValueStampListConverter.getDBValue(model.speed) : null);
    values.put("`rpm`", model.rpm != null ? typeConverterValueStampListConverter.getDBValue(model.rpm) : null);
    values.put("`stroke`", model.stroke != null ? typeConverterValueStampListConverter.getDBValue(model.stroke) : null);
    values.put("`level`", model.level != null ? typeConverterValueStampListConverter.getDBValue(model.level) : null);
    values.put("`rpmTarget`", model.rpmTarget != null ? typeConverterValueStampListConverter.getDBValue(model.rpmTarget) : null);
    values.put("`wattTarget`", model.wattTarget != null ? typeConverterValueStampListConverter.getDBValue(model.wattTarget) : null);
    // path and waypoint are encoded with the path-list converter. Using the sample-list converter
    // here would store a string that loadFromCursor could not decode with the path converter.
    values.put("`path`", model.path != null ? typeConverterPathListConverter.getDBValue(model.path) : null);
    values.put("`waypoint`", model.waypoint != null ? typeConverterPathListConverter.getDBValue(model.waypoint) : null);
    values.put("`warmup_duration`", model.warmup_duration);
    values.put("`cycles`", model.cycles);
    values.put("`high_intensity_druation`", model.high_intensity_druation);
    values.put("`high_intensity_level`", model.high_intensity_level);
    values.put("`high_intensity_rpm`", model.high_intensity_rpm);
    values.put("`high_intensity_speed`", model.high_intensity_speed);
    values.put("`rest_duration`", model.rest_duration);
    values.put("`rest_level`", model.rest_level);
    values.put("`rest_rpm`", model.rest_rpm);
    values.put("`rest_speed`", model.rest_speed);
    values.put("`machine_max_level`", model.machine_max_level);
    values.put("`machine_max_speed`", model.machine_max_speed);
    values.put("`bt_lib_ver`", model.bt_lib_ver);
    values.put("`phone_model`", model.phone_model);
    values.put("`os_version`", model.os_version);
    values.put("`os`", model.os);
    values.put("`workout_source`", model.workout_source);
    values.put("`workout_version`", model.workout_version);
    values.put("`calories_source`", model.calories_source);
    values.put("`heart_rate_source`", model.heart_rate_source);
    values.put("`ble_hr_source_name`", model.ble_hr_source_name);
    // For example, isManual true is stored as 1 and false as 0; syncToCloud below follows the same
    // rule.
    values.put("`isManual`", model.isManual ? 1 : 0);
    values.put("`resistanceFeature`", model.resistanceFeature);
    values.put("`syncToCloud`", model.syncToCloud ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ActivityRecord model) {
    // Writes the key first and then delegates the other 58 columns. The resulting ContentValues
    // covers the whole row, including `id`.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ActivityRecord model,
      int start) {
    // Binds 58 values at positions start+1 through start+58 in insert column order. With start 0
    // they fill the 58 placeholders of getInsertStatementQuery. bindToStatement passes start 1 so
    // that position 1 stays free for id in the compiled query.
    statement.bindLong(start + 1, model.type);
    statement.bindLong(start + 2, model.secondary_type);
    statement.bindLong(start + 3, model.brand);
    statement.bindLong(start + 4, model.machine);
    // start_time and end_time share the same bindLong path as the int columns. The int values are
    // widened to long, so the INTEGER column holds the same number.
    statement.bindLong(start + 5, model.start_time);
    statement.bindLong(start + 6, model.end_time);
    statement.bindLong(start + 7, model.duration);
    statement.bindDouble(start + 8, model.total_distance);
    statement.bindDouble(start + 9, model.total_calories);
    statement.bindDouble(start + 10, model.avg_hr);
    statement.bindDouble(start + 11, model.avg_speed);
    statement.bindDouble(start + 12, model.avg_pace);
    statement.bindDouble(start + 13, model.avg_rpm);
    statement.bindDouble(start + 14, model.avg_watt);
    statement.bindDouble(start + 15, model.bai);
    statement.bindDouble(start + 16, model.rmssdHrv);
    statement.bindDouble(start + 17, model.standardDeviationWatt);
    statement.bindDouble(start + 18, model.standardDeviationRpm);
    statement.bindLong(start + 19, model.max_altitude);
    statement.bindStringOrNull(start + 20, model.hr_source);
    statement.bindLong(start + 21, model.rep);
    statement.bindStringOrNull(start + 22, model.notes);
    // A null list is bound as NULL through bindStringOrNull. Otherwise the converter output string
    // is bound, which keeps statement binding consistent with bindToInsertValues.
    statement.bindStringOrNull(start + 23, model.distance != null ? typeConverterValueStampListConverter.getDBValue(model.distance) : null);
    statement.bindStringOrNull(start + 24, model.heart_rate != null ? typeConverterValueStampListConverter.getDBValue(model.heart_rate) : null);
    statement.bindStringOrNull(start + 25, model.calories != null ? typeConverterValueStampListConverter.getDBValue(model.calories) : null);
    statement.bindStringOrNull(start + 26, model.watt != null ? typeConverterValueStampListConverter.getDBValue(model.watt) : null);
    statement.bindStringOrNull(start + 27, model.speed != null ? typeConverterValueStampListConverter.getDBValue(model.speed) : null);
    statement.bindStringOrNull(start + 28, model.rpm != null ? typeConverterValueStampListConverter.getDBValue(model.rpm) : null);
    statement.bindStringOrNull(start + 29, model.stroke != null ? typeConverterValueStampListConverter.getDBValue(model.stroke) : null);
    statement.bindStringOrNull(start + 30, model.level != null ? typeConverterValueStampListConverter.getDBValue(model.level) : null);
    statement.bindStringOrNull(start + 31, model.rpmTarget != null ? typeConverterValueStampListConverter.getDBValue(model.rpmTarget) : null);
    statement.bindStringOrNull(start + 32, model.wattTarget != null ? typeConverterValueStampListConverter.getDBValue(model.wattTarget) : null);
    // Positions start+33 and start+34 take the path-list converter, matching the two path columns
    // in both INSERT strings.
    statement.bindStringOrNull(start + 33, model.path != null ? typeConverterPathListConverter.getDBValue(model.path) : null);
    statement.bindStringOrNull(start + 34, model.waypoint != null ? typeConverterPathListConverter.getDBValue(model.waypoint) : null);
    statement.bindLong(start + 35, model.warmup_duration);
    statement.bindLong(start + 36, model.cycles);
    statement.bindLong(start + 37, model.high_intensity_druation);
    statement.bindLong(start + 38, model.high_intensity_level);
    statement.bindLong(start + 39, model.high_intensity_rpm);
    statement.bindDouble(start + 40, model.high_intensity_speed);
    statement.bindLong(start + 41, model.rest_duration);
    statement.bindLong(start + 42, model.rest_level);
    statement.bindLong(start + 43, model.rest_rpm);
    statement.bindDouble(start + 44, model.rest_speed);
    statement.bindLong(start + 45, model.machine_max_level);
    statement.bindDouble(start + 46, model.machine_max_speed);
    statement.bindStringOrNull(start + 47, model.bt_lib_ver);
    statement.bindStringOrNull(start + 48, model.phone_model);
    statement.bindStringOrNull(start + 49, model.os_version);
    statement.bindStringOrNull(start + 50, model.os);
    statement.bindStringOrNull(start + 51, model.workout_source);
    statement.bindLong(start + 52, model.workout_version);
    statement.bindLong(start + 53, model.calories_source);
    statement.bindLong(start + 54, model.heart_rate_source);
    statement.bindStringOrNull(start + 55, model.ble_hr_source_name);
    // Booleans are bound as 1L or 0L because SQLite has no boolean type; loadFromCursor reads them
    // back with getBoolean.
    statement.bindLong(start + 56, model.isManual ? 1L : 0L);
    statement.bindLong(start + 57, model.resistanceFeature);
    // This is the last position, start+58. With start 1 it lands on placeholder 59, the final one
    // in getCompiledStatementQuery.
    statement.bindLong(start + 58, model.syncToCloud ? 1L : 0L);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ActivityRecord model) {
    // The key goes to position 1 and the remaining columns are offset by 1. For example, `type`
    // lands on 2 and `syncToCloud` on 59, which lines up with the 59-column compiled INSERT that
    // includes `id`.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ActivityRecord model) {
    // Position 1 is the SET target for `id`, and positions 2 to 59 follow the same order as the
    // insert binding. For example, `type` is at 2 here just as it is at start+1 with start 1.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.type);
    statement.bindLong(3, model.secondary_type);
    statement.bindLong(4, model.brand);
    statement.bindLong(5, model.machine);
    statement.bindLong(6, model.start_time);
    statement.bindLong(7, model.end_time);
    statement.bindLong(8, model.duration);
    statement.bindDouble(9, model.total_distance);
    statement.bindDouble(10, model.total_calories);
    statement.bindDouble(11, model.avg_hr);
    statement.bindDouble(12, model.avg_speed);
    statement.bindDouble(13, model.avg_pace);
    statement.bindDouble(14, model.avg_rpm);
    statement.bindDouble(15, model.avg_watt);
    statement.bindDouble(16, model.bai);
    statement.bindDouble(17, model.rmssdHrv);
    statement.bindDouble(18, model.standardDeviationWatt);
    statement.bindDouble(19, model.standardDeviationRpm);
    statement.bindLong(20, model.max_altitude);
    statement.bindStringOrNull(21, model.hr_source);
    statement.bindLong(22, model.rep);
    statement.bindStringOrNull(23, model.notes);
    // The converted columns sit at 24 to 35 here, one higher than in bindToInsertStatement with
    // start 0, because `id` takes position 1.
    statement.bindStringOrNull(24, model.distance != null ? typeConverterValueStampListConverter.getDBValue(model.distance) : null);
    statement.bindStringOrNull(25, model.heart_rate != null ? typeConverterValueStampListConverter.getDBValue(model.heart_rate) : null);
    statement.bindStringOrNull(26, model.calories != null ? typeConverterValueStampListConverter.getDBValue(model.calories) : null);
    statement.bindStringOrNull(27, model.watt != null ? typeConverterValueStampListConverter.getDBValue(model.watt) : null);
    statement.bindStringOrNull(28, model.speed != null ? typeConverterValueStampListConverter.getDBValue(model.speed) : null);
    statement.bindStringOrNull(29, model.rpm != null ? typeConverterValueStampListConverter.getDBValue(model.rpm) : null);
    statement.bindStringOrNull(30, model.stroke != null ? typeConverterValueStampListConverter.getDBValue(model.stroke) : null);
    statement.bindStringOrNull(31, model.level != null ? typeConverterValueStampListConverter.getDBValue(model.level) : null);
    statement.bindStringOrNull(32, model.rpmTarget != null ? typeConverterValueStampListConverter.getDBValue(model.rpmTarget) : null);
    statement.bindStringOrNull(33, model.wattTarget != null ? typeConverterValueStampListConverter.getDBValue(model.wattTarget) : null);
    statement.bindStringOrNull(34, model.path != null ? typeConverterPathListConverter.getDBValue(model.path) : null);
    statement.bindStringOrNull(35, model.waypoint != null ? typeConverterPathListConverter.getDBValue(model.waypoint) : null);
    statement.bindLong(36, model.warmup_duration);
    statement.bindLong(37, model.cycles);
    statement.bindLong(38, model.high_intensity_druation);
    statement.bindLong(39, model.high_intensity_level);
    statement.bindLong(40, model.high_intensity_rpm);
    statement.bindDouble(41, model.high_intensity_speed);
    statement.bindLong(42, model.rest_duration);
    statement.bindLong(43, model.rest_level);
    statement.bindLong(44, model.rest_rpm);
    statement.bindDouble(45, model.rest_speed);
    statement.bindLong(46, model.machine_max_level);
    statement.bindDouble(47, model.machine_max_speed);
    statement.bindStringOrNull(48, model.bt_lib_ver);
    statement.bindStringOrNull(49, model.phone_model);
    statement.bindStringOrNull(50, model.os_version);
    statement.bindStringOrNull(51, model.os);
    statement.bindStringOrNull(52, model.workout_source);
    statement.bindLong(53, model.workout_version);
    statement.bindLong(54, model.calories_source);
    statement.bindLong(55, model.heart_rate_source);
    statement.bindStringOrNull(56, model.ble_hr_source_name);
    statement.bindLong(57, model.isManual ? 1L : 0L);
    statement.bindLong(58, model.resistanceFeature);
    statement.bindLong(59, model.syncToCloud ? 1L : 0L);
    // Position 60 fills the WHERE `id`=? placeholder. For a model with id 7, both position 1 and
    // position 60 get 7, so the row keeps its key while every other column is overwritten.
    statement.bindLong(60, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ActivityRecord model) {
    // The delete query has a single placeholder, the key in its WHERE clause.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ActivityRecord model) {
    // Columns are looked up by name, so the cursor may list them in any order. The OrDefault
    // getters of FlowCursor return the type's default (0, 0.0 or null) when a column is absent
    // from the cursor or holds NULL.
    model.id = cursor.getLongOrDefault("id");
    model.type = cursor.getIntOrDefault("type");
    model.secondary_type = cursor.getIntOrDefault("secondary_type");
    model.brand = cursor.getIntOrDefault("brand");
    model.machine = cursor.getIntOrDefault("machine");
    model.start_time = cursor.getLongOrDefault("start_time");
    model.end_time = cursor.getLongOrDefault("end_time");
    model.duration = cursor.getIntOrDefault("duration");
    model.total_distance = cursor.getDoubleOrDefault("total_distance");
    model.total_calories = cursor.getDoubleOrDefault("total_calories");
    model.avg_hr = cursor.getDoubleOrDefault("avg_hr");
    model.avg_speed = cursor.getDoubleOrDefault("avg_speed");
    model.avg_pace = cursor.getDoubleOrDefault("avg_pace");
    model.avg_rpm = cursor.getDoubleOrDefault("avg_rpm");
    model.avg_watt = cursor.getDoubleOrDefault("avg_watt");
    model.bai = cursor.getDoubleOrDefault("bai");
    model.rmssdHrv = cursor.getDoubleOrDefault("rmssdHrv");
    model.standardDeviationWatt = cursor.getDoubleOrDefault("standardDeviationWatt");
    model.standardDeviationRpm = cursor.getDoubleOrDefault("standardDeviationRpm");
    model.max_altitude = cursor.getIntOrDefault("max_altitude");
    model.hr_source = cursor.getStringOrDefault("hr_source");
    model.rep = cursor.getIntOrDefault("rep");
    model.notes = cursor.getStringOrDefault("notes");
    // The index is checked by hand because the list columns must go through the converter. A
    // missing or NULL column calls getModelValue(null), so the field's value then depends on how
    // the converter treats null rather than on this method.
    int index_distance = cursor.getColumnIndex("distance");
    if(index_distance != -1 && !cursor.isNull(index_distance)) {
      // cursor.getString returns the stored TEXT. This is the same string getDBValue produced when
      // the row was written, and the converter parses it back into a list.
      model.distance = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_distance));
    } else {
      model.distance = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_heart_rate = cursor.getColumnIndex("heart_rate");
    if(index_heart_rate != -1 && !cursor.isNull(index_heart_rate)) {
      model.heart_rate = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_heart_rate));
    } else {
      model.heart_rate = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_calories = cursor.getColumnIndex("calories");
    if(index_calories != -1 && !cursor.isNull(index_calories)) {
      model.calories = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_calories));
    } else {
      model.calories = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_watt = cursor.getColumnIndex("watt");
    if(index_watt != -1 && !cursor.isNull(index_watt)) {
      model.watt = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_watt));
    } else {
      model.watt = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_speed = cursor.getColumnIndex("speed");
    if(index_speed != -1 && !cursor.isNull(index_speed)) {
      model.speed = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_speed));
    } else {
      model.speed = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_rpm = cursor.getColumnIndex("rpm");
    if(index_rpm != -1 && !cursor.isNull(index_rpm)) {
      model.rpm = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_rpm));
    } else {
      model.rpm = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_stroke = cursor.getColumnIndex("stroke");
    if(index_stroke != -1 && !cursor.isNull(index_stroke)) {
      model.stroke = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_stroke));
    } else {
      model.stroke = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_level = cursor.getColumnIndex("level");
    if(index_level != -1 && !cursor.isNull(index_level)) {
      model.level = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_level));
    } else {
      model.level = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_rpmTarget = cursor.getColumnIndex("rpmTarget");
    if(index_rpmTarget != -1 && !cursor.isNull(index_rpmTarget)) {
      model.rpmTarget = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_rpmTarget));
    } else {
      model.rpmTarget = typeConverterValueStampListConverter.getModelValue(null);
    }
    int index_wattTarget = cursor.getColumnIndex("wattTarget");
    if(index_wattTarget != -1 && !cursor.isNull(index_wattTarget)) {
      model.wattTarget = typeConverterValueStampListConverter.getModelValue(cursor.getString(index_wattTarget));
    } else {
      model.wattTarget = typeConverterValueStampListConverter.getModelValue(null);
    }
    // path and waypoint are decoded with the path-list converter, mirroring how the bind methods
    // encoded them.
    int index_path = cursor.getColumnIndex("path");
    if(index_path != -1 && !cursor.isNull(index_path)) {
      model.path = typeConverterPathListConverter.getModelValue(cursor.getString(index_path));
    } else {
      model.path = typeConverterPathListConverter.getModelValue(null);
    }
    int index_waypoint = cursor.getColumnIndex("waypoint");
    if(index_waypoint != -1 && !cursor.isNull(index_waypoint)) {
      model.waypoint = typeConverterPathListConverter.getModelValue(cursor.getString(index_waypoint));
    } else {
      model.waypoint = typeConverterPathListConverter.getModelValue(null);
    }
    model.warmup_duration = cursor.getIntOrDefault("warmup_duration");
    model.cycles = cursor.getIntOrDefault("cycles");
    model.high_intensity_druation = cursor.getIntOrDefault("high_intensity_druation");
    model.high_intensity_level = cursor.getIntOrDefault("high_intensity_level");
    model.high_intensity_rpm = cursor.getIntOrDefault("high_intensity_rpm");
    model.high_intensity_speed = cursor.getDoubleOrDefault("high_intensity_speed");
    model.rest_duration = cursor.getIntOrDefault("rest_duration");
    model.rest_level = cursor.getIntOrDefault("rest_level");
    model.rest_rpm = cursor.getIntOrDefault("rest_rpm");
    model.rest_speed = cursor.getDoubleOrDefault("rest_speed");
    model.machine_max_level = cursor.getIntOrDefault("machine_max_level");
    model.machine_max_speed = cursor.getDoubleOrDefault("machine_max_speed");
    model.bt_lib_ver = cursor.getStringOrDefault("bt_lib_ver");
    model.phone_model = cursor.getStringOrDefault("phone_model");
    model.os_version = cursor.getStringOrDefault("os_version");
    model.os = cursor.getStringOrDefault("os");
    model.workout_source = cursor.getStringOrDefault("workout_source");
    model.workout_version = cursor.getIntOrDefault("workout_version");
    model.calories_source = cursor.getIntOrDefault("calories_source");
    model.heart_rate_source = cursor.getIntOrDefault("heart_rate_source");
    model.ble_hr_source_name = cursor.getStringOrDefault("ble_hr_source_name");
    // A missing column or a NULL value leaves isManual false. Any other value goes through
    // getBoolean, so a stored 1 reads back as true.
    int index_isManual = cursor.getColumnIndex("isManual");
    if(index_isManual != -1 && !cursor.isNull(index_isManual)) {
      model.isManual = cursor.getBoolean(index_isManual);
    } else {
      model.isManual = false;
    }
    model.resistanceFeature = cursor.getIntOrDefault("resistanceFeature");
    // syncToCloud follows the same rule, so a row written before this column held a value reads as
    // false.
    int index_syncToCloud = cursor.getColumnIndex("syncToCloud");
    if(index_syncToCloud != -1 && !cursor.isNull(index_syncToCloud)) {
      model.syncToCloud = cursor.getBoolean(index_syncToCloud);
    } else {
      model.syncToCloud = false;
    }
  }

  @Override
  public final boolean exists(ActivityRecord model, DatabaseWrapper wrapper) {
    // The && short-circuits. A model with id 0 returns false without touching the database, while
    // id 5 runs a count query with WHERE `id`=5 and returns whether any row matched.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ActivityRecord.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ActivityRecord model) {
    // A fresh clause is built on every call, with the key as its only condition. exists uses it,
    // and the delete and update queries match on the same single key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Unlike getInsertStatementQuery, this string includes `id`, giving 59 columns and 59
    // placeholders. bindToStatement fills it, writing a row with the key the model already holds.
    return "INSERT INTO `ActivityRecord`(`id`,`type`,`secondary_type`,`brand`,`machine`,`start_time`,`end_time`,`duration`,`total_distance`,`total_calories`,`avg_hr`,`avg_speed`,`avg_pace`,`avg_rpm`,`avg_watt`,`bai`,`rmssdHrv`,`standardDeviationWatt`,`standardDeviationRpm`,`max_altitude`,`hr_source`,`rep`,`notes`,`distance`,`heart_rate`,`calories`,`watt`,`speed`,`rpm`,`stroke`,`level`,`rpmTarget`,`wattTarget`,`path`,`waypoint`,`warmup_duration`,`cycles`,`high_intensity_druation`,`high_intensity_level`,`high_intensity_rpm`,`high_intensity_speed`,`rest_duration`,`rest_level`,`rest_rpm`,`rest_speed`,`machine_max_level`,`machine_max_speed`,`bt_lib_ver`,`phone_model`,`os_version`,`os`,`workout_source`,`workout_version`,`calories_source`,`heart_rate_source`,`ble_hr_source_name`,`isManual`,`resistanceFeature`,`syncToCloud`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated calls leave an existing table as it is. `id` is INTEGER PRIMARY
    // KEY AUTOINCREMENT, ints, longs and booleans use INTEGER, doubles use REAL, and strings and
    // converted lists use TEXT.
    return "CREATE TABLE IF NOT EXISTS `ActivityRecord`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `secondary_type` INTEGER, `brand` INTEGER, `machine` INTEGER, `start_time` INTEGER, `end_time` INTEGER, `duration` INTEGER, `total_distance` REAL, `total_calories` REAL, `avg_hr` REAL, `avg_speed` REAL, `avg_pace` REAL, `avg_rpm` REAL, `avg_watt` REAL, `bai` REAL, `rmssdHrv` REAL, `standardDeviationWatt` REAL, `standardDeviationRpm` REAL, `max_altitude` INTEGER, `hr_source` TEXT, `rep` INTEGER, `notes` TEXT, `distance` TEXT, `heart_rate` TEXT, `calories` TEXT, `watt` TEXT, `speed` TEXT, `rpm` TEXT, `stroke` TEXT, `level` TEXT, `rpmTarget` TEXT, `wattTarget` TEXT, `path` TEXT, `waypoint` TEXT, `warmup_duration` INTEGER, `cycles` INTEGER, `high_intensity_druation` INTEGER, `high_intensity_level` INTEGER, `high_intensity_rpm` INTEGER, `high_intensity_speed` REAL, `rest_duration` INTEGER, `rest_level` INTEGER, `rest_rpm` INTEGER, `rest_speed` REAL, `machine_max_level` INTEGER, `machine_max_speed` REAL, `bt_lib_ver` TEXT, `phone_model` TEXT, `os_version` TEXT, `os` TEXT, `workout_source` TEXT, `workout_version` INTEGER, `calories_source` INTEGER, `heart_rate_source` INTEGER, `ble_hr_source_name` TEXT, `isManual` INTEGER, `resistanceFeature` INTEGER, `syncToCloud` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Paired with bindToDeleteStatement, which binds the key to this single placeholder.
    return "DELETE FROM `ActivityRecord` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out `id`, so SQLite assigns the AUTOINCREMENT key. It has 58 placeholders, filled by
    // bindToInsertStatement with start 0.
    return "INSERT INTO `ActivityRecord`(`type`,`secondary_type`,`brand`,`machine`,`start_time`,`end_time`,`duration`,`total_distance`,`total_calories`,`avg_hr`,`avg_speed`,`avg_pace`,`avg_rpm`,`avg_watt`,`bai`,`rmssdHrv`,`standardDeviationWatt`,`standardDeviationRpm`,`max_altitude`,`hr_source`,`rep`,`notes`,`distance`,`heart_rate`,`calories`,`watt`,`speed`,`rpm`,`stroke`,`level`,`rpmTarget`,`wattTarget`,`path`,`waypoint`,`warmup_duration`,`cycles`,`high_intensity_druation`,`high_intensity_level`,`high_intensity_rpm`,`high_intensity_speed`,`rest_duration`,`rest_level`,`rest_rpm`,`rest_speed`,`machine_max_level`,`machine_max_speed`,`bt_lib_ver`,`phone_model`,`os_version`,`os`,`workout_source`,`workout_version`,`calories_source`,`heart_rate_source`,`ble_hr_source_name`,`isManual`,`resistanceFeature`,`syncToCloud`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has 60 placeholders: 59 SET values from `id` to `syncToCloud`, then the WHERE key.
    // bindToUpdateStatement fills them in exactly this order.
    return "UPDATE `ActivityRecord` SET `id`=?,`type`=?,`secondary_type`=?,`brand`=?,`machine`=?,`start_time`=?,`end_time`=?,`duration`=?,`total_distance`=?,`total_calories`=?,`avg_hr`=?,`avg_speed`=?,`avg_pace`=?,`avg_rpm`=?,`avg_watt`=?,`bai`=?,`rmssdHrv`=?,`standardDeviationWatt`=?,`standardDeviationRpm`=?,`max_altitude`=?,`hr_source`=?,`rep`=?,`notes`=?,`distance`=?,`heart_rate`=?,`calories`=?,`watt`=?,`speed`=?,`rpm`=?,`stroke`=?,`level`=?,`rpmTarget`=?,`wattTarget`=?,`path`=?,`waypoint`=?,`warmup_duration`=?,`cycles`=?,`high_intensity_druation`=?,`high_intensity_level`=?,`high_intensity_rpm`=?,`high_intensity_speed`=?,`rest_duration`=?,`rest_level`=?,`rest_rpm`=?,`rest_speed`=?,`machine_max_level`=?,`machine_max_speed`=?,`bt_lib_ver`=?,`phone_model`=?,`os_version`=?,`os`=?,`workout_source`=?,`workout_version`=?,`calories_source`=?,`heart_rate_source`=?,`ble_hr_source_name`=?,`isManual`=?,`resistanceFeature`=?,`syncToCloud`=? WHERE `id`=?";
  }
}
