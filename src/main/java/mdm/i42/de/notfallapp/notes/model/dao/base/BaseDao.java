package mdm.i42.de.notfallapp.notes.model.dao.base;

import com.activeandroid.Model;

import java.util.List;

/**
 * Common query contract for DAOs of ActiveAndroid models, parameterised by the stored model type.
 */
public interface BaseDao<T extends Model> {

    /**
     * Lädt alle Einträge vom vorgegebenen Typ
     *
     * @return Gibt alle Einträge als Liste zurück
     */
    List<T> findAll();

    /**
     * Lädt alle Einträge vom vorgegebenen Typ sortiert nach einer Spalte
     *
     * @param column Sortierung nach dieser Spalte
     * @return Gibt alle Einträge als Liste zurück
     */
    List<T> findAllSortedByColumn(String column);

    /**
     * Lädt alle Einträge vom vorgegebenen Typ sortiert nach einer Spalte aufsteigend
     * oder absteigend.
     *
     * @param column Sortierung nach dieser Spalte
     * @return Gibt alle Einträge als Liste zurück
     */
    List<T> findAllSortedByColumn(String column, Boolean ascDesc);

    /**
     * Looks up one entry by its server id.
     */
    T findById(int id);

    void deleteAll();
}
