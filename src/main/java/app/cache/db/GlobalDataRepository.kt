package app.cache.db

//仓库
class GlobalDataRepository(private val dao: GlobalDataDao) {

    /** 删除数据 */
    suspend fun clear() = dao.clear()

    /** 查询数据 */
    suspend fun find(key: String, session: Boolean): GlobalDataEntity? =
        dao.find(key, if (session) 1 else 0)

    /** 保存数据 */
    suspend fun save(data: GlobalDataEntity) = dao.save(data)

}
