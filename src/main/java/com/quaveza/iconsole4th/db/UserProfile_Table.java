/*
 * Maps the UserProfile model to a SQLite table of 19 columns for the DBFlow library. Static
 * Property objects name each column for query building, and the adapter methods bind a model's
 * fields into statements or ContentValues and read them back from a cursor. All three Date fields
 * pass through one DateConverter, taken from the database holder in the constructor and stored as
 * INTEGER. The row key is the autoincrementing id, which is handled apart from the other columns:
 * the plain insert leaves it out, the compiled insert and update statements bind it first, and
 * update and delete match on it in their WHERE clause.
 */
package com.quaveza.iconsole4th.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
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

import java.util.Date;

public final class UserProfile_Table extends ModelAdapter<UserProfile> {

    public static final Property<Long> id = new Property<>(UserProfile.class, "id");

    public static final Property<Long> userID = new Property<>(UserProfile.class, "userID");

    /**
     * The getter runs when the property needs to convert a value. A static field cannot reach an
     * instance field, so it fetches the adapter registered for the model class from FlowManager
     * and returns that adapter's DateConverter.
     */
    public static final TypeConvertedProperty<Long, Date> createdTime = new TypeConvertedProperty<>(UserProfile.class,
            "createdTime", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(
                        Class<?> modelClass) {
                    UserProfile_Table adapter = (UserProfile_Table) FlowManager.getInstanceAdapter(modelClass);
                    return adapter.global_typeConverterDateConverter;
                }
            });

    /**
     * Uses the same converter lookup as createdTime; the column holds the Date in its numeric
     * database form.
     */
    public static final TypeConvertedProperty<Long, Date> lastUpdatedTime = new TypeConvertedProperty<>(UserProfile.class,
            "lastUpdatedTime", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(
                        Class<?> modelClass) {
                    UserProfile_Table adapter = (UserProfile_Table) FlowManager.getInstanceAdapter(modelClass);
                    return adapter.global_typeConverterDateConverter;
                }
            });

    public static final Property<String> photoUrl = new Property<>(UserProfile.class, "photoUrl");

    public static final Property<String> name = new Property<>(UserProfile.class, "name");

    public static final Property<String> email = new Property<>(UserProfile.class, "email");

    /**
     * Uses the same lookup again, so every Date column shares one converter instance.
     */
    public static final TypeConvertedProperty<Long, Date> birthday = new TypeConvertedProperty<>(UserProfile.class,
            "birthday", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(
                        Class<?> modelClass) {
                    UserProfile_Table adapter = (UserProfile_Table) FlowManager.getInstanceAdapter(modelClass);
                    return adapter.global_typeConverterDateConverter;
                }
            });

    public static final Property<Integer> gender = new Property<>(UserProfile.class, "gender");

    public static final Property<Double> height = new Property<>(UserProfile.class, "height");

    public static final Property<Double> weight = new Property<>(UserProfile.class, "weight");

    public static final Property<String> region = new Property<>(UserProfile.class, "region");

    public static final Property<Integer> unit = new Property<>(UserProfile.class, "unit");

    public static final Property<Boolean> notification = new Property<>(UserProfile.class, "notification");

    public static final Property<Integer> notificationInterval = new Property<>(UserProfile.class, "notificationInterval");

    public static final Property<Integer> notificationType = new Property<>(UserProfile.class, "notificationType");

    public static final Property<Integer> privacy_policy = new Property<>(UserProfile.class, "privacy_policy");

    public static final Property<String> bsToekn = new Property<>(UserProfile.class, "bsToekn");

    public static final Property<String> bsRenewToken = new Property<>(UserProfile.class, "bsRenewToken");

    /**
     * The order matches the column order of the creation query and the compiled insert, with id
     * first. getAllColumnProperties returns this same array instance to every caller.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, userID, createdTime, lastUpdatedTime, photoUrl, name, email, birthday, gender, height, weight, region, unit, notification, notificationInterval, notificationType, privacy_policy, bsToekn, bsRenewToken};

    /**
     * Set once in the constructor and used by every Date conversion below, including the static
     * properties' getters, which reach it through the registered adapter instance.
     */
    private final DateConverter global_typeConverterDateConverter;

    public UserProfile_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires the holder's converter for Date to be a DateConverter; any other
        // registered converter type makes construction fail with ClassCastException.
        global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<UserProfile> getModelClass() {
        return UserProfile.class;
    }

    @Override
    public final UserProfile newInstance() {
        return new UserProfile();
    }

    @Override
    public final Property getProperty(String propertyName) {
        // The switch cases are backtick-quoted, so the incoming name is quoted first when needed.
        // For example, "email" becomes "`email`" and returns the email property. Any name outside
        // the 19 columns falls to the default case and throws.
        final String columnName = QueryBuilder.quoteIfNeeded(propertyName);
        switch (columnName) {
            case "`id`":
                return id;
            case "`userID`":
                return userID;
            case "`createdTime`":
                return createdTime;
            case "`lastUpdatedTime`":
                return lastUpdatedTime;
            case "`photoUrl`":
                return photoUrl;
            case "`name`":
                return name;
            case "`email`":
                return email;
            case "`birthday`":
                return birthday;
            case "`gender`":
                return gender;
            case "`height`":
                return height;
            case "`weight`":
                return weight;
            case "`region`":
                return region;
            case "`unit`":
                return unit;
            case "`notification`":
                return notification;
            case "`notificationInterval`":
                return notificationInterval;
            case "`notificationType`":
                return notificationType;
            case "`privacy_policy`":
                return privacy_policy;
            case "`bsToekn`":
                return bsToekn;
            case "`bsRenewToken`":
                return bsRenewToken;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(UserProfile model, Number id) {
        // Writes back the key the database assigned after an insert that omitted id; the Number is
        // narrowed with longValue.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(UserProfile model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, UserProfile model) {
        // Leaves out id so the database assigns it, and the keys carry backticks to match the
        // quoted column names. Each Date field becomes its numeric database value, or null when
        // unset, and notification is stored as 1 or 0.
        values.put("`userID`", model.userID);
        values.put("`createdTime`", model.createdTime != null ? global_typeConverterDateConverter.getDBValue(model.createdTime) : null);
        values.put("`lastUpdatedTime`", model.lastUpdatedTime != null ? global_typeConverterDateConverter.getDBValue(model.lastUpdatedTime) : null);
        values.put("`photoUrl`", model.photoUrl);
        values.put("`name`", model.name);
        values.put("`email`", model.email);
        values.put("`birthday`", model.birthday != null ? global_typeConverterDateConverter.getDBValue(model.birthday) : null);
        values.put("`gender`", model.gender);
        values.put("`height`", model.height);
        values.put("`weight`", model.weight);
        values.put("`region`", model.region);
        values.put("`unit`", model.unit);
        values.put("`notification`", model.notification ? 1 : 0);
        values.put("`notificationInterval`", model.notificationInterval);
        values.put("`notificationType`", model.notificationType);
        values.put("`privacy_policy`", model.privacy_policy);
        values.put("`bsToekn`", model.bsToekn);
        values.put("`bsRenewToken`", model.bsRenewToken);
    }

    @Override
    public final void bindToContentValues(ContentValues values, UserProfile model) {
        // Puts id first and then reuses the insert values, giving all 19 columns for a full-row
        // write.
        values.put("`id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, UserProfile model, int start) {
        // Each index is offset by start. With start 0, these fill the 18 placeholders of the
        // insert query, with userID at 1 and bsRenewToken at 18. With start 1, they shift to 2
        // through 19, behind the id.
        statement.bindLong(1 + start, model.userID);
        statement.bindNumberOrNull(2 + start, model.createdTime != null ? global_typeConverterDateConverter.getDBValue(model.createdTime) : null);
        statement.bindNumberOrNull(3 + start, model.lastUpdatedTime != null ? global_typeConverterDateConverter.getDBValue(model.lastUpdatedTime) : null);
        statement.bindStringOrNull(4 + start, model.photoUrl);
        statement.bindStringOrNull(5 + start, model.name);
        statement.bindStringOrNull(6 + start, model.email);
        statement.bindNumberOrNull(7 + start, model.birthday != null ? global_typeConverterDateConverter.getDBValue(model.birthday) : null);
        statement.bindLong(8 + start, model.gender);
        statement.bindDouble(9 + start, model.height);
        statement.bindDouble(10 + start, model.weight);
        statement.bindStringOrNull(11 + start, model.region);
        statement.bindLong(12 + start, model.unit);
        statement.bindLong(13 + start, model.notification ? 1L : 0L);
        statement.bindLong(14 + start, model.notificationInterval);
        statement.bindLong(15 + start, model.notificationType);
        statement.bindLong(16 + start, model.privacy_policy);
        statement.bindStringOrNull(17 + start, model.bsToekn);
        statement.bindStringOrNull(18 + start, model.bsRenewToken);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, UserProfile model) {
        // Binds id to placeholder 1 of the compiled insert query. The remaining fields are then
        // bound with start 1, so bsRenewToken lands at 19, matching that query's 19 placeholders.
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, UserProfile model) {
        // The placeholders follow the update query. Positions 1 through 19 are the SET values in
        // column order, id included, and 20 is the id in the WHERE clause. The row is therefore
        // matched and rewritten with its own key.
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.userID);
        statement.bindNumberOrNull(3, model.createdTime != null ? global_typeConverterDateConverter.getDBValue(model.createdTime) : null);
        statement.bindNumberOrNull(4, model.lastUpdatedTime != null ? global_typeConverterDateConverter.getDBValue(model.lastUpdatedTime) : null);
        statement.bindStringOrNull(5, model.photoUrl);
        statement.bindStringOrNull(6, model.name);
        statement.bindStringOrNull(7, model.email);
        statement.bindNumberOrNull(8, model.birthday != null ? global_typeConverterDateConverter.getDBValue(model.birthday) : null);
        statement.bindLong(9, model.gender);
        statement.bindDouble(10, model.height);
        statement.bindDouble(11, model.weight);
        statement.bindStringOrNull(12, model.region);
        statement.bindLong(13, model.unit);
        statement.bindLong(14, model.notification ? 1L : 0L);
        statement.bindLong(15, model.notificationInterval);
        statement.bindLong(16, model.notificationType);
        statement.bindLong(17, model.privacy_policy);
        statement.bindStringOrNull(18, model.bsToekn);
        statement.bindStringOrNull(19, model.bsRenewToken);
        statement.bindLong(20, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, UserProfile model) {
        // The single placeholder is the id in the delete query's WHERE clause.
        statement.bindLong(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, UserProfile model) {
        // The OrDefault getters return a default when a column is absent or NULL instead of
        // failing, so a cursor with only some columns still loads.
        model.id = cursor.getLongOrDefault("id");
        model.userID = cursor.getLongOrDefault("userID");
        // getColumnIndex returns -1 for an absent column. An absent or NULL value goes to the
        // converter as null rather than through getLong, which would not tell NULL apart from a
        // stored number.
        int index_createdTime = cursor.getColumnIndex("createdTime");
        if (index_createdTime != -1 && !cursor.isNull(index_createdTime)) {
            model.createdTime = global_typeConverterDateConverter.getModelValue((long) cursor.getLong(index_createdTime));
        } else {
            model.createdTime = global_typeConverterDateConverter.getModelValue(null);
        }
        int index_lastUpdatedTime = cursor.getColumnIndex("lastUpdatedTime");
        if (index_lastUpdatedTime != -1 && !cursor.isNull(index_lastUpdatedTime)) {
            model.lastUpdatedTime = global_typeConverterDateConverter.getModelValue((long) cursor.getLong(index_lastUpdatedTime));
        } else {
            model.lastUpdatedTime = global_typeConverterDateConverter.getModelValue(null);
        }
        model.photoUrl = cursor.getStringOrDefault("photoUrl");
        model.name = cursor.getStringOrDefault("name");
        model.email = cursor.getStringOrDefault("email");
        int index_birthday = cursor.getColumnIndex("birthday");
        if (index_birthday != -1 && !cursor.isNull(index_birthday)) {
            model.birthday = global_typeConverterDateConverter.getModelValue((long) cursor.getLong(index_birthday));
        } else {
            model.birthday = global_typeConverterDateConverter.getModelValue(null);
        }
        model.gender = cursor.getIntOrDefault("gender");
        model.height = cursor.getDoubleOrDefault("height");
        model.weight = cursor.getDoubleOrDefault("weight");
        model.region = cursor.getStringOrDefault("region");
        model.unit = cursor.getIntOrDefault("unit");
        // notification is read as a boolean from its stored 1 or 0, and an absent column or NULL
        // gives false.
        int index_notification = cursor.getColumnIndex("notification");
        if (index_notification != -1 && !cursor.isNull(index_notification)) {
            model.notification = cursor.getBoolean(index_notification);
        } else {
            model.notification = false;
        }
        model.notificationInterval = cursor.getIntOrDefault("notificationInterval");
        model.notificationType = cursor.getIntOrDefault("notificationType");
        model.privacy_policy = cursor.getIntOrDefault("privacy_policy");
        model.bsToekn = cursor.getStringOrDefault("bsToekn");
        model.bsRenewToken = cursor.getStringOrDefault("bsRenewToken");
    }

    @Override
    public final boolean exists(UserProfile model, DatabaseWrapper wrapper) {
        // The id check comes first and short-circuits. A model whose id is still 0 or negative
        // counts as not stored, and the count query never runs.
        return model.id > 0 && SQLite.selectCountOf()
                .from(UserProfile.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(UserProfile model) {
        // The primary key is the id column alone, so the clause holds one equality term; a model
        // with id 5 gives id = 5.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // Dates and booleans are stored as INTEGER and doubles as REAL. IF NOT EXISTS makes the
        // statement do nothing when the table is already there.
        return "CREATE TABLE IF NOT EXISTS `UserProfile`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userID` INTEGER, `createdTime` INTEGER, `lastUpdatedTime` INTEGER, `photoUrl` TEXT, `name` TEXT, `email` TEXT, `birthday` INTEGER, `gender` INTEGER, `height` REAL, `weight` REAL, `region` TEXT, `unit` INTEGER, `notification` INTEGER, `notificationInterval` INTEGER, `notificationType` INTEGER, `privacy_policy` INTEGER, `bsToekn` TEXT, `bsRenewToken` TEXT)";
    }

    @Override
    public final String getTableName() {
        return "`UserProfile`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // bindToUpdateStatement fills these 20 placeholders: the 19 SET values first, then the
        // WHERE id.
        return "UPDATE `UserProfile` SET `id`=?,`userID`=?,`createdTime`=?,`lastUpdatedTime`=?,`photoUrl`=?,`name`=?,`email`=?,`birthday`=?,`gender`=?,`height`=?,`weight`=?,`region`=?,`unit`=?,`notification`=?,`notificationInterval`=?,`notificationType`=?,`privacy_policy`=?,`bsToekn`=?,`bsRenewToken`=? WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves out id so SQLite assigns it through AUTOINCREMENT; bindToInsertStatement fills
        // the 18 placeholders with start 0.
        return "INSERT INTO `UserProfile`(`userID`,`createdTime`,`lastUpdatedTime`,`photoUrl`,`name`,`email`,`birthday`,`gender`,`height`,`weight`,`region`,`unit`,`notification`,`notificationInterval`,`notificationType`,`privacy_policy`,`bsToekn`,`bsRenewToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Lists id explicitly so a row can be written with a known key; bindToStatement fills the
        // 19 placeholders.
        return "INSERT INTO `UserProfile`(`id`,`userID`,`createdTime`,`lastUpdatedTime`,`photoUrl`,`name`,`email`,`birthday`,`gender`,`height`,`weight`,`region`,`unit`,`notification`,`notificationInterval`,`notificationType`,`privacy_policy`,`bsToekn`,`bsRenewToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `UserProfile` WHERE `id`=?";
    }

    @Override
    public final ModelSaver<UserProfile> createSingleModelSaver() {
        // The saver is made for an autoincrementing key and pairs with updateAutoIncrement, which
        // stores the assigned id on the model.
        return new AutoIncrementModelSaver<>();
    }
}
