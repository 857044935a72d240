package com.android.travelorange.db.upgrade

import org.greenrobot.greendao.database.Database

/** One schema step: MigratorN takes a database from version N-1 to N. */
abstract class AbstractMigrator {
    abstract fun onUpgrade(db: Database)
}
