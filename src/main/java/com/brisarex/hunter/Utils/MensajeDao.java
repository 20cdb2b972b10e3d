/*
 * Maps MensajeEntity to the Mensaje table through greenDAO: it creates the table, binds entity
 * fields into insert and update statements, and reads rows back into new or existing entities.
 * Everything depends on one column order, IdMensaje first to Clicked last, shared by Properties,
 * createTable, both bindValues overloads and both readEntity overloads. The primary key is the
 * message id itself, so an inserted push message keeps its id as the row id.
 */
package com.brisarex.hunter.Utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import data.DaoSession;
import data.MensajeEntity;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class MensajeDao extends AbstractDao<MensajeEntity, Long> {

    public static final String TABLENAME = "Mensaje";

    /**
     * Ordinals match readEntity offsets and are one below the bind positions; the Subtitle field
     * maps to the column named Payload. isMessageStored queries through IdMensaje here.
     */
    public static class Properties {
        public final static Property IdMensaje = new Property(0, Long.class, "IdMensaje", true, "IdMensaje");
        public final static Property Image = new Property(1, String.class, "Image", false, "Image");
        public final static Property Background = new Property(2, Boolean.class, "Background", false, "Background");
        public final static Property Subtitle = new Property(3, String.class, "Subtitle", false, "Payload");
        public final static Property Title = new Property(4, String.class, "Title", false, "Title");
        public final static Property Json = new Property(5, String.class, "Json", false, "Json");
        public final static Property Tipo = new Property(6, String.class, "Tipo", false, "Tipo");
        public final static Property Subtipo = new Property(7, String.class, "Subtipo", false, "Subtipo");
        public final static Property Timestamp = new Property(8, String.class, "Timestamp", false, "Timestamp");
        public final static Property Clicked = new Property(9, Boolean.class, "Clicked", false, "Clicked");
    }

    public MensajeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, the statement is a no-op on an existing table. Column order must stay
     * in step with the Properties ordinals, the bind indices and the reads in readEntity.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IdMensaje as INTEGER PRIMARY KEY aliases SQLite's rowid, so a supplied id becomes the
        // row id and an absent one gets the next rowid. Both flags are stored as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"Mensaje\" (" +
                "\"IdMensaje\" INTEGER PRIMARY KEY ," + // 0: IdMensaje
                "\"Image\" TEXT," + // 1: Image
                "\"Background\" INTEGER," + // 2: Background
                "\"Payload\" TEXT," + // 3: Payload
                "\"Title\" TEXT," + // 4: Title
                "\"Json\" TEXT," + // 5: Json
                "\"Tipo\" TEXT," + // 6: Tipo
                "\"Subtipo\" TEXT," + // 7: Subtipo
                "\"Timestamp\" TEXT," + // 8: Timestamp
                "\"Clicked\" INTEGER);"); // 9: Clicked
    }

    @Override
    public Long updateKeyAfterInsert(MensajeEntity entity, long rowId) {
        return attachKey(entity, rowId);
    }

    /**
     * Bind positions are 1-based, one above the Properties ordinal: ordinal 0 IdMensaje binds at
     * 1, ordinal 9 Clicked at 10. Bindings are cleared first, so a null field stays unbound and is
     * stored as NULL instead of keeping the previous row's value.
     */
    public final void bindValues(SQLiteStatement stmt, MensajeEntity entity) {
        stmt.clearBindings();

        Long IdMensaje = entity.getIdMensaje();
        if (IdMensaje != null) {
            stmt.bindLong(1, IdMensaje);
        }

        String Image = entity.getImage();
        if (Image != null) {
            stmt.bindString(2, Image);
        }

        Boolean Background = entity.getBackground();
        if (Background != null) {
            // true is stored as 1 and false as 0; the readers turn any non-zero value back into
            // true.
            stmt.bindLong(3, Background ? 1L : 0L);
        }

        String Subtitle = entity.getSubtitle();
        if (Subtitle != null) {
            stmt.bindString(4, Subtitle);
        }

        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(5, Title);
        }

        String Json = entity.getJson();
        if (Json != null) {
            stmt.bindString(6, Json);
        }

        String Tipo = entity.getTipo();
        if (Tipo != null) {
            stmt.bindString(7, Tipo);
        }

        String Subtipo = entity.getSubtipo();
        if (Subtipo != null) {
            stmt.bindString(8, Subtipo);
        }

        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(9, Timestamp);
        }

        Boolean Clicked = entity.getClicked();
        if (Clicked != null) {
            stmt.bindLong(10, Clicked ? 1L : 0L);
        }
    }

    /**
     * Same bindings as the SQLiteStatement overload, for greenDAO's own statement type; the two
     * must change together.
     */
    public final void bindValues(DatabaseStatement stmt, MensajeEntity entity) {
        stmt.clearBindings();

        Long IdMensaje = entity.getIdMensaje();
        if (IdMensaje != null) {
            stmt.bindLong(1, IdMensaje);
        }

        String Image = entity.getImage();
        if (Image != null) {
            stmt.bindString(2, Image);
        }

        Boolean Background = entity.getBackground();
        if (Background != null) {
            stmt.bindLong(3, Background ? 1L : 0L);
        }

        String Subtitle = entity.getSubtitle();
        if (Subtitle != null) {
            stmt.bindString(4, Subtitle);
        }

        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(5, Title);
        }

        String Json = entity.getJson();
        if (Json != null) {
            stmt.bindString(6, Json);
        }

        String Tipo = entity.getTipo();
        if (Tipo != null) {
            stmt.bindString(7, Tipo);
        }

        String Subtipo = entity.getSubtipo();
        if (Subtipo != null) {
            stmt.bindString(8, Subtipo);
        }

        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(9, Timestamp);
        }

        Boolean Clicked = entity.getClicked();
        if (Clicked != null) {
            stmt.bindLong(10, Clicked ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MensajeEntity readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and a NULL column gives null for that
        // field.
        MensajeEntity entity = new MensajeEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // IdMensaje
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Image
                cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // Background
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Subtitle
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Json
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Tipo
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Subtipo
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Timestamp
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // Clicked
        );
        return entity;
    }

    /**
     * Fills an existing entity from the row, with the same columns as readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, MensajeEntity entity, int offset) {
        entity.setIdMensaje(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBackground(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setSubtitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTipo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubtipo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClicked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    /**
     * Sets the id to the row id and returns it boxed, as updateKeyAfterInsert needs.
     */
    public final Long attachKey(MensajeEntity entity, long rowId) {
        entity.setIdMensaje(rowId);
        return rowId;
    }

    /**
     * A null entity yields null rather than throwing.
     */
    public Long getKey(MensajeEntity entity) {
        if (entity != null) {
            return entity.getIdMensaje();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MensajeEntity entity) {
        // An entity counts as keyed once its IdMensaje is set, whether from the payload or from
        // attachKey.
        return entity.getIdMensaje() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        // Lets greenDAO issue update statements against this table, keyed by IdMensaje.
        return true;
    }
}
