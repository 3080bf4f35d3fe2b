package app.cache.db

//仓库
class UserSessionRepository(private val dao: UserSessionDao) {

    /** 删除数据 */
    suspend fun clear() = dao.clear()

    /** 查询数据 */
    suspend fun find(key: String?, host: String): UserSessionDataEntity? = dao.find(key ?: "", host)

    /** 保存数据 */
    suspend fun save(data: UserSessionDataEntity) = dao.save(data)

}
