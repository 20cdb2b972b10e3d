/*
 * Wraps the database in a greenDAO session and registers one MensajeDao so the session routes
 * MensajeEntity operations to it; getMensajeDao returns that same instance.
 */
package data;

import com.brisarex.hunter.Utils.MensajeDao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The greenDAO session over the app's database; it holds the DAO of each entity.
 */
public class DaoSession extends AbstractDaoSession {

    private final MensajeDao mensajeDao;

    public DaoSession(Database db) {
        super(db);
        mensajeDao = new MensajeDao(new DaoConfig(db, MensajeDao.class), this);
        registerDao(MensajeEntity.class, mensajeDao);
    }

    public MensajeDao getMensajeDao() {
        return mensajeDao;
    }
}
