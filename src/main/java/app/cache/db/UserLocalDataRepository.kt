package app.cache.db

//仓库
class UserLocalDataRepository(private val dao: UserLocalDataDao) {

    /** 删除数据 */
    suspend fun clear() = dao.clear()

    /** 查询数据 */
    suspend fun find(key: String, host: String, uid: String): UserLocalDataEntity? =
        dao.find(key, host, uid)

    /** 保存数据 */
    suspend fun save(data: UserLocalDataEntity) = dao.save(data)

}
