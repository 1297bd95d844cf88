package com.belbeza.lucid.mobile.app.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The base of the key's DAOs: raw queries that take their values as parameters.
 */
public class LucidDaoImpl<T> extends BaseDaoImpl<T, Integer> {

    private static final RawRowMapper<Integer> FIRST_COLUMN = new RawRowMapper<Integer>() {
        @Override
        public Integer mapRow(String[] columnNames, String[] resultColumns) {
            return Integer.valueOf(resultColumns[0]);
        }
    };

    protected LucidDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * @return the first column of each row, as ids
     */
    protected List<Integer> queryIds(String sql, Object... args) throws SQLException {
        return queryRaw(sql, FIRST_COLUMN, toArgs(args)).getResults();
    }

    /**
     * @return the rows as objects of this DAO's class
     */
    protected List<T> queryObjects(String sql, Object... args) throws SQLException {
        return queryRaw(sql, getRawRowMapper(), toArgs(args)).getResults();
    }

    /**
     * @return the first column of the first row (SQLException when there is none)
     */
    protected long queryValue(String sql, Object... args) throws SQLException {
        return queryRawValue(sql, toArgs(args));
    }

    /**
     * @return "(?, ?, ...)" with one parameter for each id, to follow IN
     */
    protected static String in(Collection<Integer> ids) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < ids.size(); i++) {
            builder.append(i == 0 ? "?" : ", ?");
        }
        return builder.append(")").toString();
    }

    /**
     * Flattens the values, and the ids of any collection among them, into string arguments.
     */
    protected static String[] toArgs(Object... args) {
        List<String> list = new ArrayList<String>();
        for (Object arg : args) {
            if (arg instanceof Collection) {
                for (Object each : (Collection<?>) arg) {
                    list.add(String.valueOf(each));
                }
            } else {
                list.add(String.valueOf(arg));
            }
        }
        return list.toArray(new String[0]);
    }
}
