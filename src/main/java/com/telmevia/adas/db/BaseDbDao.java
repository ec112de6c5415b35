/*
 * Maps objects of the entity type T to rows of one SQLite table by reflection, and passes all SQL
 * work to DBHelper. The constructor reads T from the subclass's generic superclass and uses the
 * upper-cased simple class name as the table name. It splits the declared fields into a static
 * one, whose value names the key column, and instance fields that become columns. Writes call each
 * field's getter and store the result as text under the upper-cased field name. Reads collect a
 * row into a map keyed by field name, and fastjson turns that map into a T.
 */
package com.telmevia.adas.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.alibaba.fastjson.JSON;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDbDao<T extends Serializable> implements IBaseDbDao<T> {

	private static final String GET_METHOD = "get";

	private DBHelper dbHelper;
	/**
	 * Instance fields of the entity in getDeclaredFields order; each one is a column to write and
	 * a map key when reading.
	 */
	private List<Field> fields = null;
	private String tableName;
	private Class<T> entityClass;
	/* 字段中为主键的属性必须加入注解static */
	private Field pk_Field = null;

	/**
	 * Leaves dbHelper, entityClass, tableName and fields null; the methods below dereference them,
	 * so only the context constructor yields a working DAO.
	 */
	@SuppressWarnings("unchecked")
	protected BaseDbDao() {

	}

	/**
	 * Needs a subclass that fixes T, such as one extending BaseDbDao<Gps>; a plain BaseDbDao
	 * instance has Object as superclass, and the ParameterizedType cast would throw. A class Gps
	 * gives table GPS, which matches the lowercase gps table because SQLite table names are
	 * case-insensitive.
	 */
	@SuppressWarnings("unchecked")
	protected BaseDbDao(Context ctx) {
		dbHelper = new DBHelper(ctx);
		// 给成员变量实体的类的类型赋值
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		entityClass = (Class<T>) type.getActualTypeArguments()[0];
		// 获取实体类的表名
		tableName = entityClass.getSimpleName().toUpperCase();
		// 初始化实体类的所有属性属性名字
		fields = new ArrayList<Field>();
		Field[] fs = entityClass.getDeclaredFields();
		for (Field f : fs) {
			// Static fields are never columns; each one overwrites pk_Field, so with several
			// static fields only the last one returned counts.
			if (Modifier.isStatic(f.getModifiers())) {
				this.pk_Field = f;
			} else {
				fields.add(f);
			}
		}
	}

	@Override
	public DBHelper open() throws SQLException {
		return dbHelper.open();
	}

	@Override
	public void close() {
		dbHelper.close();
	}

	@Override
	public long insert(ContentValues initialValues) {
		return dbHelper.insert(tableName, initialValues);
	}

	@Override
	public long insert(T t) throws SQLException {

		try {
			ContentValues initialValues = new ContentValues();

			// Builds the getter name by upper-casing the first letter, e.g. field speed gives
			// getSpeed; getMethod only finds public methods, so the getter must be public.
			for (Field field : fields) {
				String name = field.getName();
				/* 根据属性名获取get方法 */
				String getMethodN = GET_METHOD + name.replaceFirst(name.substring(0, 1),
						name.substring(0, 1).toUpperCase());

				/* 以反射的方式调用get方法 */
				entityClass.getMethod(getMethodN).invoke(t);

				Object value = entityClass.getMethod(getMethodN).invoke(t);
				// Null becomes SQL NULL and a Date becomes text in yyyy-MM-dd HH:mm:ss form. Any
				// other value is stored through toString, and SQLite's column affinity converts
				// it.
				if (null == value) {
					initialValues.putNull(name.toUpperCase());
				} else if (value instanceof Date) {
					initialValues.put(name.toUpperCase(), DateUtils.formatDateTime((Date) value, "yyyy-MM-dd HH:mm:ss"));
				} else {
					initialValues.put(name.toUpperCase(), value.toString());
				}

			}

			return insert(initialValues);

		} catch (Exception e) {
			// Reflection failures and any other error come out as an android SQLException, with
			// the cause attached.
			throw new SQLException(" insert error ", e);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean delete(String id) throws SQLException {
		try {
			// If the static key field holds timestamp, this runs TIMESTAMP = ? bound to id; the
			// result is true only when a row was removed.
			return delete(pk_Field.get(null).toString().toUpperCase() + " = ?", new String[] { id });
		} catch (Exception e) {
			throw new SQLException(" delete error ", e);
		}

	}

	@Override
	public boolean delete(String deleteCondition, String[] deleteArgs) {
		return dbHelper.delete(tableName, deleteCondition, deleteArgs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int update(T t) throws SQLException {
		try {
			ContentValues initialValues = new ContentValues();
			String pkValue = "";
			for (Field field : fields) {
				String name = field.getName();
				/* 根据属性名获取get方法 */
				String getMethodN = GET_METHOD + name.replaceFirst(name.substring(0, 1),
						name.substring(0, 1).toUpperCase());

				/* 以反射的方式调用get方法 */
				Object o = entityClass.getMethod(getMethodN).invoke(t);
				// The field whose name matches the key field's value supplies the WHERE argument
				// and is left out of the SET values.
				if (StringUtils.isEquals(name, pk_Field.get(null).toString())) {
					pkValue = o.toString();
				} else {
					if (null == o) {
						initialValues.putNull(name.toUpperCase());
					} else if (o instanceof Date) {
						initialValues.put(name.toUpperCase(), DateUtils.formatDateTime((Date) o, "yyyy-MM-dd HH:mm:ss"));
					} else {
						initialValues.put(name.toUpperCase(), o.toString());
					}
				}

			}
			// Returns the number of rows that SQLiteDatabase.update changed for this key.
			return update(initialValues, pk_Field.get(null).toString().toUpperCase() + "= ?", new String[] { pkValue });
		} catch (Exception e) {
			throw new SQLException(" update error ", e);
		}
	}

	@Override
	public int update(ContentValues initialValues, String selection, String[] selectArgs) {
		return dbHelper.update(tableName, initialValues, selection, selectArgs);
	}

	/**
	 * 自定义查询语句
	 * 
	 * @param sql
	 *            自定义sql语句
	 * @param selectionArgs
	 *            自定义sql语句参数，可能包含'?'
	 * @return 实体列表
	 */
	@Override
	public List<T> findList(String sql, String[] selectionArgs) {
		// The default mapper reads a column for every entity field, so the raw query's result
		// columns must cover all of them.
		Cursor c = this.dbHelper.findList(sql, selectionArgs);
		List<T> listt = new ArrayList<T>();
		try {
			// moveToNext starts before the first row, so each row is visited once; finally closes
			// the cursor even when mapping throws.
			while (c.moveToNext()) {
				listt.add(this.getDefaultMapper().mapRow(c));
			}
		} finally {
			c.close();
		}
		return listt;
	}

	/**
	 * 
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @param orderBy
	 *            排序
	 * @return 实体列表
	 */
	@Override
	public List<T> findList(String selection, String[] selectionArgs, String orderBy) {
		// Each shorter overload fills the missing arguments with null and ends in the
		// seven-argument version.
		return this.findList(selection, selectionArgs, orderBy, null);
	}

	/**
	 * 
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @param orderBy
	 *            排序
	 * @return 实体列表
	 */
	@Override
	public List<T> findList(String selection, String[] selectionArgs, String orderBy, String limit) {
		return this.findList(null, selection, selectionArgs, orderBy, limit);
	}

	/**
	 * 
	 * @param columns
	 *            获取字段 为null 是所有字段，
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @return 实体列表
	 */
	@Override
	public List<T> findList(String[] columns, String selection, String[] selectionArgs) {
		return this.findList(columns, selection, selectionArgs, null);
	}

	/**
	 * 
	 * @param columns
	 *            获取字段 为null 是所有字段，可能为'*'等
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @param orderBy
	 *            排序
	 * @return 实体列表
	 */
	@Override
	public List<T> findList(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return this.findList(columns, selection, selectionArgs, orderBy, null);
	}

	@Override
	public List<T> findList(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
		// Null groupBy and having mean no GROUP BY or HAVING clause.
		return this.findList(columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	/**
	 * 
	 * @param columns
	 *            获取字段 为null 是所有字段，可能为'*'等
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @param groupBy
	 *            分组
	 * @param having
	 *            按分组过滤
	 * @param orderBy
	 *            排序
	 * @return 实体列表
	 */
	@Override
	public List<T> findList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {

		Cursor c = this.dbHelper.findList(this.tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit);
		List<T> listt = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				// A new mapper is built for each row from the same column list; its null-for-empty
				// case never applies inside this loop.
				listt.add(this.getColumnMapper(columns).mapRow(c));
			}
		} finally {
			c.close();
		}
		return listt;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T findInfo(String id) throws SQLException {
		T t = null;
		try {
			// Same key-column lookup as delete(String), returning the first match or null.
			t = this.findInfo(pk_Field.get(null).toString().toUpperCase() + " = ?", new String[] { id });
		} catch (Exception e) {
			throw new SQLException(" findInfo error ", e);
		}
		return t;
	}

	/**
	 * 
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @return 符合条件的第一条记录
	 */
	@Override
	public T findInfo(String selection, String[] selectionArgs) throws SQLException {
		// Defaults to a DISTINCT query.
		return this.findInfo(selection, selectionArgs, true);
	}

	@Override
	public T findInfo(String selection, String[] selectionArgs, boolean distinct) throws SQLException {
		return this.findInfo(null, selection, selectionArgs, distinct);
	}

	/**
	 * 
	 * @param columns
	 *            获取字段 为null 是所有字段，可能为'*'等
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @return 符合条件的第一条记录
	 */
	@Override
	public T findInfo(String[] columns, String selection, String[] selectionArgs, boolean distinct)
			throws SQLException {
		return this.findInfo(columns, selection, selectionArgs, null, null, null, null, distinct);
	}

	/**
	 * 
	 * @param columns
	 *            获取字段 为null 是所有字段，
	 * @param selection
	 *            查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs
	 *            查询参数,对应'?'
	 * @param groupBy
	 *            分组
	 * @param having
	 *            按分组过滤
	 * @param orderBy
	 *            排序
	 * @return 符合条件的第一条记录
	 */
	@Override
	public T findInfo(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit, boolean distinct) throws SQLException {
		T t = null;
		Cursor c = this.dbHelper.findInfo(this.tableName, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit, distinct);

		try {
			// DBHelper.findInfo has already moved to the first row, so only that row is mapped. An
			// empty result gives null. A null cursor, returned when the database could not be
			// opened, fails inside mapRow and surfaces as SQLException.
			t = this.getColumnMapper(columns).mapRow(c);
		} finally {
			if (c != null) c.close();
		}

		return t;
	}

	@Override
	public void execSQL(String sql) {
		dbHelper.execSQL(sql);
	}

	private CursorMapper<T> getDefaultMapper() {
		return this.getColumnMapper(null);
	}

	/**
	 * Upper-cases and trims the requested columns; a * anywhere empties the list, e.g.
	 * {"speed","*"} gives [], which reads every field, the same as null.
	 */
	private CursorMapper<T> getColumnMapper(final String[] column) {
		final List<String> fs = new ArrayList<String>();
		if (column != null) {
			for (String s : column) {
				if ("*".equals(s.trim())) {
					fs.clear();
					break;
				}
				fs.add(s.toUpperCase().trim());
			}
		}
		return new CursorMapper<T>() {

			@Override
			public T mapRow(Cursor cursor) throws SQLException {
				T t = null;
				try {
					// An empty result maps to null instead of reading columns from a row that does
					// not exist.
					if (cursor.getCount() == 0) {
						return null;
					}
					Map<String, Object> valuseMap = new HashMap<String, Object>();
					for (Field f : fields) {

						String name = f.getName().toUpperCase().trim();
						// Float columns are read as double so fractions survive; every other type,
						// integers included, goes into the map as a string.
						if (fs.size() == 0) {
							int type = cursor.getType(cursor.getColumnIndex(name));
							if (type == Cursor.FIELD_TYPE_FLOAT) {
								valuseMap.put(f.getName(), cursor.getDouble(cursor.getColumnIndex(name)));
							} else {
								valuseMap.put(f.getName(), cursor.getString(cursor.getColumnIndex(name)));
							}

						} else {
							// Fields that were not requested are absent from the map, so they keep
							// the value the entity has after fastjson constructs it.
							if (fs.contains(name)) {
								int type = cursor.getType(cursor.getColumnIndex(name.toUpperCase()));
								if (type == Cursor.FIELD_TYPE_FLOAT) {
									valuseMap.put(f.getName(), cursor.getDouble(cursor.getColumnIndex(name.toUpperCase())));
								} else {
									valuseMap.put(f.getName(), cursor.getString(cursor.getColumnIndex(name.toUpperCase())));
								}
							}

						}

					}
					// Round-tripping through a JSON string leaves fastjson to convert the strings
					// and doubles to the entity's declared field types, matched by field name.
					t = JSON.parseObject(JSON.toJSONString(valuseMap), entityClass);
				} catch (Exception e) {
					throw new SQLException(" map cursor error ", e);
				}
				return t;
			}

		};
	}

	/**
	 * Gives callers direct access to DBHelper calls that the DAO does not wrap, such as
	 * isTableExist or execSQL with arguments.
	 */
	public DBHelper getDbHelper() {
		return dbHelper;
	}

	/* 将游标当前行映射为实体 */
	interface CursorMapper<T> {
		/**
		 * Maps the cursor's current row; the mapper built here returns null when the cursor has no
		 * rows.
		 */
		T mapRow(Cursor cursor) throws SQLException;
	}

}
