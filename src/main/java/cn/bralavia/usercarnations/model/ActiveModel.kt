/*
 * Holds an id, plus a nullable title and file path for one activity entry.
 */
package cn.bralavia.usercarnations.model

class ActiveModel {

    var id: Int = 0
    var title: String? = null
    var filepath: String? = null

}
