/*
 * Opens the greenDAO database at schema version 4. A fresh database clears the saved user id,
 * posts a logout event and creates all tables. An upgrade runs one migrator class for each version
 * step.
 */
package com.android.travelorange.db.upgrade

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.android.travelorange.Bus
import com.android.travelorange.db.DaoMaster
import com.android.travelorange.logd
import com.android.travelorange.loge
import com.android.travelorange.postEvent
import com.android.travelorange.spWrite
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseOpenHelper

class UpgradeableOpenHelper : DatabaseOpenHelper {
	constructor(context: Context, name: String) : super(context, name, 4)
	constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory) : super(
		context,
		name,
		factory,
		4
	)

	override fun onCreate(db: Database?) {
		spWrite("account", "last_user_id", 0L)
		logd(this, "currentUser removed")
		postEvent(Bus.LOGOUT)

		logd(this, "greenDAO Creating tables for schema version 4")
		DaoMaster.createAllTables(db, false)
	}

	override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
		logd(this, "greenDAO Upgrading schema from version $oldVersion to $newVersion")
		var currentVersion = oldVersion
		try {
			// apply each MigratorN step in turn, stopping at the first failure
			while (currentVersion < newVersion) {
				// Looks up MigratorN in the same package as AbstractMigrator. For example, going
				// from 2 to 4 runs Migrator3 and then Migrator4, and each needs a no-argument
				// constructor.
				val className = AbstractMigrator::class.java.`package`.name + ".Migrator" + (currentVersion + 1)
				val migratorHelper = Class.forName(className).newInstance() as AbstractMigrator
				migratorHelper.onUpgrade(db!!)
				currentVersion += 1
			}
		} catch (e: Exception) {
			// A failure is logged and swallowed, so the later steps are skipped and the helper
			// does not rethrow.
			e.printStackTrace()
			loge(
				this,
				"greenDAO Could not migrate from schema from schema: $currentVersion to ${currentVersion + 1}"
			)
		}
	}
}
