package mdm.i42.de.notfallapp.notes.model.dao.base;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Generic ActiveAndroid DAO. Every query targets the table of the instanceType passed in by the
 * subclass.
 */
public abstract class ActiveRecordDaoImpl<T extends Model> implements BaseDao {

    private Class<? extends Model> instanceType;

    public ActiveRecordDaoImpl(Class<? extends Model> instanceType) {
        this.instanceType = instanceType;
    }


    /**
     * Lädt alle Einträge vom vorgegebenen Typ
     *
     * @return Gibt alle Einträge als Liste zurück
     */
    @Override
    public List<T> findAll() {
        List<T> list = new Select()
                .from(instanceType)
                .execute();
        return list;
    }

    /**
     * Lädt alle Einträge vom vorgegebenen Typ sortiert nach einer Spalte
     *
     * @param column Sortierung nach dieser Spalte
     * @return Gibt alle Einträge als Liste zurück
     */
    @Override
    public List<T> findAllSortedByColumn(String column) {
        // column is put into ORDER BY as given, so it must be a valid column name of the table.
        List<T> list = new Select()
                .from(instanceType)
                .orderBy(column)
                .execute();
        return list;
    }

    /**
     * Lädt alle Einträge vom vorgegebenen Typ sortiert nach einer Spalte aufsteigend
     * oder absteigend.
     *
     * @param column Sortierung nach dieser Spalte
     * @return Gibt alle Einträge als Liste zurück
     */
    @Override
    public List<T> findAllSortedByColumn(String column, Boolean ascDesc) {
        List<T> list = new Select()
                .from(instanceType)
                .orderBy(formatAscendingForColumn(column, ascDesc))
                .execute();
        return list;
    }

    /**
     * Matches on the server_id column, so T must declare that column. Returns null when no row
     * matches.
     */
    @Override
    public T findById(int id) {
        return new Select().from(instanceType)
                .where("server_id = ?", id)
                .executeSingle();
    }

    /**
     * Saves all items in one transaction. If any save throws, the transaction is never marked
     * successful and none of the rows are committed.
     */
    public void insert(T[] array) {
        ActiveAndroid.beginTransaction();
        try {
            for (T item : array) {
                item.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        new Delete().from(instanceType)
                .execute();
    }

    /**
     * true gives "column ASC" and false gives "column DESC". A null ascDesc throws when it is
     * unboxed.
     */
    private String formatAscendingForColumn(String column, Boolean ascDesc) {
        if (ascDesc) {
            return column + " ASC";
        } else {
            return column + " DESC";
        }
    }

}
