package app.cache.db

//仓库
class UserSessionRepository(private val dao: UserSessionDao) {

    /** 删除数据 */
    suspend fun clear() = dao.clear()

    /** 查询数据 */
    suspend fun find(host:String, key: String?): UserSessionDataEntity? = dao.find(host, key ?: "")

    /** 保存数据 */
    suspend fun save(data: UserSessionDataEntity) = dao.save(data)

}
