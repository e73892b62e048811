/*
 * Holds nullable title, content, create time and URL strings for one activity entry.
 */
package cn.bralavia.usercarnations.model

class ActiveInfoModel {

    var title: String? = null
    var content: String? = null
    var create_time: String? = null
    var url: String? = null

}
