package com.belbeza.lucid.mobile.app.database.dao;

import com.belbeza.lucid.mobile.core.lang.MappedList;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Reads the entities' scores for states.
 */
public class NormalScoreDaoImpl extends LucidDaoImpl<NormalScore> {

    public NormalScoreDaoImpl(ConnectionSource connectionSource, Class<NormalScore> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<NormalScore> getByStateId(int stateId) throws SQLException {
        return queryObjects("SELECT entity_id, value FROM normal_score WHERE state_id = ? ORDER BY entity_id", stateId);
    }

    public List<NormalScore> getByStateId(int stateId, Set<Integer> entityIds) throws SQLException {
        return queryObjects("SELECT entity_id, value FROM normal_score WHERE state_id = ? AND entity_id IN "
                + in(entityIds) + " ORDER BY entity_id", stateId, entityIds);
    }

    /**
     * @return state id -> the ids of the given entities whose score code for that state of the
     *         feature is in the mask
     */
    public MappedList<Integer, Integer> getByFeatureIdWithMask(int featureId, int mask, Set<Integer> entityIds)
            throws SQLException {
        MappedList<Integer, Integer> states = new MappedList<Integer, Integer>();
        List<String[]> rows = queryRaw("SELECT n.state_id, n.entity_id FROM normal_score n"
                + " JOIN state s ON s.id = n.state_id WHERE s.feature_id = ? AND (n.value & ?) != 0"
                + " AND n.entity_id IN " + in(entityIds), toArgs(featureId, mask, entityIds)).getResults();
        for (String[] row : rows) {
            states.add(Integer.valueOf(row[0]), Integer.valueOf(row[1]));
        }
        return states;
    }
}
