package com.telmevia.adas.db;

import android.content.ContentValues;
import android.database.SQLException;

import java.io.Serializable;
import java.util.List;

/**
 * Contract for per-entity DAOs. BaseDbDao implements it by mapping each non-static field of T to a
 * column named as the upper-cased field name.
 */
public interface IBaseDbDao<T extends Serializable> {


	/**
	 * In BaseDbDao every operation opens the shared connection lazily, so calling open first is
	 * optional.
	 */
	DBHelper open() throws SQLException;

	/**
	 * In BaseDbDao this closes the connection shared by all DAOs, not just this one's, and the
	 * next operation reopens it.
	 */
	void close();

	/**
	 * 
	 * @param initialValues
	 *            需要插入的数据
	 * @return 记录长ID
	 */
	long insert(ContentValues initialValues);

	/**
	 * 
	 * @param t
	 *            需要插入的数据
	 * @return 记录长ID
	 */
	long insert(T t) throws SQLException;

	/**
	 * 
	 * @param deleteCondition
	 *            带条件列表，例:d=? or d = ?
	 * @param deleteArgs
	 *            对应条件"?"的值
	 * @return 删除是否成功
	 */
	boolean delete(final String deleteCondition, final String[] deleteArgs);

	/**
	 * 
	 * @param id
	 *            主键
	 * @return 删除是否成功
	 */
	boolean delete(String id) throws SQLException;

	/**
	 * 
	 * @param initialValues
	 *            需要修改的值ContentValues
	 * @param updateCondition
	 *            修改的条件
	 * @return 按传入的修改值修改符合条件的
	 */
	int update(ContentValues initialValues, final String updateCondition, final String[] updateArgs);

	/**
	 * 
	 * @param t
	 *            需要修改的对象
	 * @return 按传入的实体类中标明ID(或唯一标识)的字段修改符合条件的值
	 */
	int update(T t) throws SQLException;

	/**
	 * 自定义查询语句
	 * @param sql 自定义sql语句
	 * @param selectionArgs 自定义sql语句参数，可能包含'?'
	 * @return 实体列表
	 */
	List<T> findList(String sql, String[] selectionArgs);


	/**
	 * 
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @param orderBy 排序
	 * @return 实体列表
	 */
	List<T> findList(String selection, String[] selectionArgs, String orderBy);
	/**
	 * 
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @param orderBy 排序
	 * @return 实体列表
	 */
	List<T> findList(String selection, String[] selectionArgs, String orderBy,String limit);

	/**
	 * 
	 * @param columns 获取字段 为null 是所有字段，
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @return 实体列表
	 */
	List<T> findList(String[] columns, String selection, String[] selectionArgs);

	/**
	 * 
	 * @param columns 获取字段 为null 是所有字段，可能为'*'等
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @param orderBy 排序
	 * @return 实体列表
	 */
	List<T> findList(String[] columns, String selection, String[] selectionArgs, String orderBy);

	/**
	 * 
	 * @param columns 获取字段 为null 是所有字段，可能为'*'等
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @param orderBy 排序
	 * @param limit
	 * @return 实体列表
	 */
	List<T> findList(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit);

	/**
	 * 
	 * @param columns 获取字段 为null 是所有字段，可能为'*'等
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @param groupBy 分组
	 * @param having 按分组过滤
	 * @param orderBy 排序
	 * @return 实体列表
	 */
	List<T> findList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);

	/**
	 * 
	 * @param id 主键
	 * @return 符合条件的第一条记录
	 */
	T findInfo(String id) throws SQLException;


	/**
	 * 
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @return 符合条件的第一条记录
	 */
	T findInfo(String selection, String[] selectionArgs) throws SQLException;
	/**
	 * 
	 * @param columns 获取字段 为null 是所有字段，可能为'*'等
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @return 符合条件的第一条记录
	 */
	T findInfo(String[] columns, String selection, String[] selectionArgs, boolean distinct) throws SQLException;
	/**
	 * 
	 * @param columns 获取字段 为null 是所有字段，可能为'*'等
	 * @param selection 查询条件,可能包含'?',例:d=? or d=?
	 * @param selectionArgs 查询参数,对应'?'
	 * @param groupBy 分组
	 * @param having 按分组过滤
	 * @param orderBy 排序
	 * @return 符合条件的第一条记录
	 */

	T findInfo(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit, boolean distinct) throws SQLException;

	/**
	 * Selection uses '?' placeholders bound in order to selectionArgs. Returns the first matching
	 * row, or null when nothing matches.
	 */
	T findInfo(String selection, String[] selectionArgs, boolean distinct) throws SQLException;

	/**
	 * Runs a statement that returns no rows and takes no bind arguments. For queries with
	 * arguments use findList(sql, selectionArgs).
	 */
	void execSQL(String sql);

}
