/*
 * Builds sample backend model objects from hard-coded JSON literals, so that screens and adapters
 * can run without a server response. Each factory in the companion object creates its own Gson and
 * parses one or more literals into Course, Chapter, ChapterModel, Observation, Imitation or
 * WordChallenges. When a method parses several items, it puts them into a new ArrayList in a fixed
 * order. Nothing is cached or shared: every call parses again and returns fresh objects that the
 * caller may change without affecting later calls, and the methods can be called in any order. A
 * malformed literal only shows up when its method runs, as a Gson parse exception.
 */
package com.zenlemex.jellaandroid.utils

import com.zenlemex.jellaandroid.model.backend.Chapter
import com.zenlemex.jellaandroid.model.backend.ChapterModel
import com.zenlemex.jellaandroid.model.backend.Course
import com.zenlemex.jellaandroid.model.backend.Imitation
import com.zenlemex.jellaandroid.model.backend.Observation
import com.zenlemex.jellaandroid.model.backend.WordChallenges
import com.google.gson.Gson

/**
 * Holds no fields and no constructor logic, and an instance is never needed. Every factory sits in
 * the companion object, so Kotlin callers write TestApiData.getTestCourse() and so on.
 */
class TestApiData {

    companion object {
        /**
         * Returns six courses, all with is_paid true and the same payload except id, title and
         * status. Statuses for ids 51, 2, 3, 4, 5, 6 run opened, opened, unknown, opened, unknown,
         * unknown, giving three of each. Because they are interleaved, any grouping, filter or
         * sort by status has to move entries rather than find them already split. The declared
         * java.util.ArrayList is the same class that Kotlin's ArrayList aliases on the JVM, so the
         * list built below is returned unchanged.
         */
        fun getTestCoursePaidArray(): java.util.ArrayList<Course> {
            // Uses default Gson settings with no field naming policy. A snake_case key such as
            // is_paid or cover_image therefore fills a field only if the model's field name, or
            // its own serialization annotation, matches it exactly. Keys with no matching field
            // are skipped without error. Fields with no matching key keep whatever value they had
            // once Gson constructed the object, so a renamed model field quietly turns into an
            // empty value here instead of a parse failure.
            val gson = Gson()
            // First entry, id 51, status opened. The position key is JSON null, and Gson writes
            // that null into an object-typed field by reflection, which bypasses Kotlin's null
            // checks. If the model declares that field non-null, a later use of it can still throw
            // a NullPointerException at the use site.
            val course = gson
                .fromJson("{\"id\": 51,\"title\": \"已開課課程1\",\"content\":\"\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\",\"status\": \"opened\"}",
                    Course::class.java
                )
            // Second opened course, id 2. Apart from id and title it repeats the first payload
            // exactly, including media URLs, web_url and timestamps. Only code that keys on id or
            // shows the title can tell these two rows apart.
            val course2 = gson
                .fromJson("{\"id\": 2,\"title\": \"已開課課程2\",\"content\":\"\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\",\"status\": \"opened\"}",
                    Course::class.java
                )
            // Id 3 carries status unknown, a value other than opened. If the model maps status to
            // an enum, Gson yields null for a name with no matching constant rather than throwing.
            // The course still parses, so any status check has to cope with that null.
            val course3 = gson
                .fromJson("{\"id\": 3,\"title\": \"未開課A\",\"content\":\"\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\",\"status\": \"unknown\"}",
                    Course::class.java
                )
            // Id 4 is opened but comes after an unknown entry, so the opened courses are not
            // contiguous in the list. A view that wants them first must sort or partition the list
            // itself.
            val course4 = gson
                .fromJson("{\"id\": 4,\"title\": \"已開課課程3\",\"content\":\"\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\",\"status\": \"opened\"}",
                    Course::class.java
                )
            // Id 5, status unknown, with the payload otherwise identical to the other entries.
            val course5 = gson
                .fromJson("{\"id\": 5,\"title\": \"未開課B\",\"content\":\"\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\",\"status\": \"unknown\"}",
                    Course::class.java
                )
            // Id 6 is the third unknown course and closes the set. With ids 3 and 5 it balances
            // the three opened courses, 51, 2 and 4.
            val course6 = gson
                .fromJson("{\"id\": 6,\"title\": \"未開課C\",\"content\":\"\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\",\"status\": \"unknown\"}",
                    Course::class.java
                )


            // also runs the adds on the new list and then yields that same list, so testPaidArray
            // ends up holding all six courses. Insertion order fixes the adapter positions: index
            // 0 is id 51, index 2 is id 3 and index 5 is id 6.
            val testPaidArray = ArrayList<Course>().also {
                // Ids do not follow positions at the start: index 0 holds id 51 while index 1
                // holds id 2. Code that assumes id equals position plus one picks the wrong course
                // here.
                it.add(course)
                it.add(course2)
                it.add(course3)
                it.add(course4)
                it.add(course5)
                it.add(course6)
            }

            // Each call returns a fresh, mutable list of six courses parsed anew.
            return testPaidArray
        }

        /**
         * Returns one fully populated course, id 51, with HTML in content, app_content and
         * introduction, for screens that render rich text. Unlike the paid list, this payload has
         * no status key at all. The status field therefore keeps whatever value construction gave
         * it, and code reading it must handle a missing status. The content HTML is a table with
         * one row per lesson. Its data-sheets-value attributes hold entity-encoded JSON, which an
         * HTML renderer treats as attribute text.
         */
        fun getTestCourse(): Course {
            // A fresh default Gson, as in the other factories. Gson keeps no state between parses,
            // so a new instance here gives the same result as a shared one.
            val gson = Gson()
            // Quotes inside HTML attributes pass through two escape layers. The Kotlin source \\\"
            // becomes \" in the string, and the JSON parse turns that into a plain ". Dropping one
            // backslash ends the JSON string early and the parse throws. The &quot; entities are
            // not JSON escapes and reach the value unchanged.
            val testCourse = gson.fromJson(
                "{\"id\": 51,\"title\": \"遇見說英文的自己・入門英文（上）\",\"content\": \"<p><style type=\\\"text/css\\\"><!--td {border: 1px solid #ccc;}br {mso-data-placement:same-cell;}--></style></p><table xmlns=\\\"http://www.w3.org/1999/xhtml\\\" cellspacing=\\\"0\\\" cellpadding=\\\"0\\\" dir=\\\"ltr\\\" border=\\\"1\\\" style=\\\"table-layout: fixed; font-size: 10pt; font-family: arial, sans, sans-serif; width: 0px; border: none;\\\"><colgroup><col width=\\\"71\\\"><col width=\\\"363\\\"></colgroup><tbody><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt; color: rgb(152, 0, 0);\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;第 1 課&quot;}\\\">第 1 課</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt; color: rgb(152, 0, 0);\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;嗨你好啊！&quot;}\\\">嗨你好啊！</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;1-0&quot;}\\\">1-0</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;第 1 課重點：初次見面打招呼、be 動詞的用法&quot;}\\\"><span style=\\\"font-size: 12pt;\\\">第 1 課重點：</span><span style=\\\"font-size: 12pt; color: rgb(255, 0, 0);\\\">初次見面打招呼、be 動詞的用法</span></td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43101}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-1</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;打招呼的說法：How are you? 真的不用認真回答&quot;}\\\">打招呼的說法：How are you? 真的不用認真回答</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43102}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-2</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;自我介紹：叫我珍妮花就好了&quot;}\\\">自我介紹：叫我珍妮花就好了</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43103}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-3</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;be 動詞 + 名字：他是比爾蓋茲&quot;}\\\">be 動詞 + 名字：他是比爾蓋茲</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43104}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-4</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;be 動詞 + from：我來自火星&quot;}\\\">be 動詞 + from：我來自火星</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43105}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-5</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;請對方再說一次：蛤？你說什麼？&quot;}\\\">請對方再說一次：蛤？你說什麼？</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43106}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-6</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;自己找台階下：沒有啦～開玩笑的！&quot;}\\\">自己找台階下：沒有啦～開玩笑的！</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43107}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-7</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;be 動詞 + 形容詞：台灣人很熱情&quot;}\\\">be 動詞 + 形容詞：台灣人很熱情</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43108}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-8</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;名詞單數：牠是貓咪，我是貓奴&quot;}\\\">名詞單數：牠是貓咪，我是貓奴</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43109}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-9</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;be 動詞 + 職業：我是上班族&quot;}\\\">be 動詞 + 職業：我是上班族</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43110}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-10</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;名詞複數：嘿美女們！&quot;}\\\">名詞複數：嘿美女們！</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43111}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-11</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;表達驚訝：真假！老天鵝啊！&quot;}\\\">表達驚訝：真假！老天鵝啊！</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43112}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-12</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;再見的說法：先走囉！&quot;}\\\">再見的說法：先走囉！</td></tr><tr style=\\\"height:21px;\\\"><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:3,&quot;3&quot;:43113}\\\" data-sheets-numberformat=\\\"[null,5,&quot;m-d&quot;,1]\\\">1-13</td><td style=\\\"overflow: hidden; padding: 2px 3px; vertical-align: bottom; font-family: Arial; font-size: 12pt;\\\" data-sheets-value=\\\"{&quot;1&quot;:2,&quot;2&quot;:&quot;這個對話我也可以&quot;}\\\">這個對話我也可以</td></tr></tbody></table>\",\"app_content\": \"<p><img src=\\\"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBb01LIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--59b24568f87a4b55822c5321b927987d63b89d04/%E8%9E%A2%E5%B9%95%E5%BF%AB%E7%85%A7%202019-01-18%20%E4%B8%8B%E5%8D%8811.11.28.png\\\" data-signed-id=\\\"eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBb01LIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--59b24568f87a4b55822c5321b927987d63b89d04\\\"><br></p>\",\"introduction\": \"<p><img src=\\\"https://learn.example/assets/meet-english-campaign/teacher-profile-71cca94929ba4cd2bd260149d50557731a5695ccf5a0154f1ccbe3a78389b048.png\\\"><br></p>\",\"embedded_video_id\": \"311798715\",\"embedded_video_time\": \"16:20\",\"started_on\": \"2019-01-19\",\"position\": null,\"language\": \"english\",\"learning_type\": \"four_steps\",\"cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"app_cover_image\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBaE1QIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--0149c9b8b78969fc460b89496d31843751919eef/Group%201253@3x.png\",\"course_time\": 2600,\"total_video_count\": 130,\"is_paid\": true,\"web_url\": \"http://media.example/courses/51\",\"created_at\": \"2019-01-18T23:15:12+08:00\",\"updated_at\": \"2019-01-19T01:52:55+08:00\"}",
                Course::class.java)

            // After parsing, the HTML fields still contain their tags and &quot; entities as plain
            // characters. Showing them as a formatted table takes an HTML-aware view such as a
            // WebView or Html.fromHtml; a plain TextView shows the raw markup.
            return testCourse
        }

        /**
         * Returns one chapter, id 10209 in course 51, with three sections and an empty reviews
         * array. Each section's chapter_id points back at 10209, so section-to-chapter lookups
         * resolve within this one object. The third section, id 10214, has empty strings rather
         * than null for embedded_video_id and embedded_video_time. A check that only tests for
         * null therefore treats it as having a value. Sections also carry a hangout key, which
         * Gson ignores if Section has no matching field.
         */
        fun getTestChapter(): Chapter {
            val gson = Gson()
            // Section ids 10212, 10213 and 10214 rise with positions 1, 2 and 3. Sorting by id and
            // sorting by position give the same order here, so this sample cannot reveal code that
            // sorts on the wrong key.
            val testChapter: Chapter = gson
                .fromJson("{\"id\": 10209,\"course_id\": 51,\"position\": 1,\"title\": \"第 1 課 嗨你好啊！\",\"sections\": [{\"id\": 10212,\"chapter_id\": 10209,\"position\": 1,\"title\": \"1-1  打招呼的說法：How are you? 真的不用認真回答\",\"free\": true,\"embedded_video_id\": \"235534813\",\"embedded_video_time\": \"15:58\",\"hangout\": null,\"created_at\": \"2019-01-19T03:38:42+08:00\",\"updated_at\": \"2019-01-20T05:00:43+08:00\"},{\"id\": 10213,\"chapter_id\": 10209,\"position\": 2,\"title\": \"1-2  自我介紹：叫我珍妮花就好了\",\"free\": true,\"embedded_video_id\": \"303252378\",\"embedded_video_time\": \"11:29\",\"hangout\": null,\"created_at\": \"2019-01-19T03:40:03+08:00\",\"updated_at\": \"2019-01-19T04:24:11+08:00\"},{\"id\": 10214,\"chapter_id\": 10209,\"position\": 3,\"title\": \"1-3  be 動詞 + 名字：他是比爾蓋茲\",\"free\": true,\"embedded_video_id\": \"\",\"embedded_video_time\": \"\",\"hangout\": null,\"created_at\": \"2019-01-20T05:05:45+08:00\",\"updated_at\": \"2019-01-20T05:06:27+08:00\"}],\"reviews\": [],\"created_at\": \"2019-01-19T02:10:43+08:00\",\"updated_at\": \"2019-01-19T03:39:07+08:00\"}",
                    Chapter::class.java)

            // A new Chapter, with its own sections list, on every call.
            return testChapter
        }

        /**
         * Returns a ChapterModel holding two chapters of course 51 plus a last_learning_progress
         * record. The record's section_id 10213 matches the second section of chapter 10209:
         * scanning chapters[0].sections finds it at index 1, position 2. Code that resumes from
         * the last progress should therefore select that section. Every section's own
         * learning_progress is null. Chapter 10210 has empty sections and reviews, covering a
         * chapter with nothing to list. The progress status is a one-element array, and watch_time
         * is null.
         */
        fun getTestChapterModel(): ChapterModel {
            val gson = Gson()
            // Chapter 10209 also appears in getTestChapter, but its first section has a different
            // embedded_video_id in each sample. The two samples are not interchangeable wherever
            // video ids are compared. Sections here carry learning_progress instead of hangout;
            // whichever key a model lacks is skipped during parsing.
            val testChapterModel: ChapterModel = gson
                .fromJson("{\"last_learning_progress\": {\"id\": 9527,\"section_id\":10213 ,\"status\":[\"understanding\"] ,\"watch_time\": null ,\"reward\": false ,\"rewarded_at\": null ,\"created_at\": \"2019-01-01T00:00:00+08:00\" ,\"updated_at\": \"2019-01-01T00:00:00+08:00\"},\"chapters\": [{\"id\": 10209,\"course_id\": 51,\"position\": 1,\"title\": \"第 1 課 嗨你好啊！\",\"sections\": [{\"id\": 10212,\"chapter_id\": 10209,\"position\": 1,\"title\": \"1-1  打招呼的說法：How are you? 真的不用認真回答\",\"free\": true,\"embedded_video_id\": \"303714905\",\"embedded_video_time\": \"15:58\",\"learning_progress\": null,\"created_at\": \"2019-01-19T03:38:42+08:00\",\"updated_at\": \"2019-01-20T05:00:43+08:00\"},{\"id\": 10213,\"chapter_id\": 10209,\"position\": 2,\"title\": \"1-2  自我介紹：叫我珍妮花就好了\",\"free\": true,\"embedded_video_id\": \"303252378\",\"embedded_video_time\": \"11:29\",\"learning_progress\": null,\"created_at\": \"2019-01-19T03:40:03+08:00\",\"updated_at\": \"2019-01-19T04:24:11+08:00\"},{\"id\": 10214,\"chapter_id\": 10209,\"position\": 3,\"title\": \"1-3  be 動詞 + 名字：他是比爾蓋茲\",\"free\": true,\"embedded_video_id\": \"\",\"embedded_video_time\": \"\",\"learning_progress\": null,\"created_at\": \"2019-01-20T05:05:45+08:00\",\"updated_at\": \"2019-01-20T05:06:27+08:00\"}],\"reviews\": [],\"created_at\": \"2019-01-19T02:10:43+08:00\",\"updated_at\": \"2019-01-19T03:39:07+08:00\"},{\"id\": 10210,\"course_id\": 51,\"position\": 2,\"title\": \"第2課 我的工作是......\",\"sections\": [],\"reviews\": [],\"created_at\": \"2019-01-20T05:03:55+08:00\",\"updated_at\": \"2019-01-20T05:03:55+08:00\"}]}",
                    ChapterModel::class.java)

            // Chapters come back in JSON order, position 1 then position 2, and each keeps its
            // sections in their listed order.
            return testChapterModel
        }

        /**
         * Returns two observation items for section 8311, at positions 1 and 2. Each answer string
         * equals one of its options exactly. The first has answers [A] among options A and B,
         * which is index 0; the second's single answer equals the second of three options, which
         * is index 1. A check that compares the chosen option text with answers by string equality
         * matches at those indexes. The options key is spelled selsect_options in both literals,
         * so it fills only a field named with that exact spelling.
         */
        fun getTestObservations(): ArrayList<Observation> {
            val gson = Gson()
            // In this content, the Kotlin source \\r\\n becomes the JSON escape \r\n, which Gson
            // turns into a real carriage return and line feed. The two pairs in a row leave one
            // blank line between the two paragraphs of the parsed text.
            val observation = gson.fromJson(
                "{\"id\": 1,\"section_id\": 8311,\"embedded_youtube_id\": \"fN_C-eGzEEs\",\"video_title\": \"Jack and the Beanstalk\",\"video_start_at\": 17,\"video_end_at\": 21,\"content\": \"許，運被其利克春有很手他為、子生。\\r\\n\\r\\n自投軍光社什你，就可學頭還、合達重業為。生一都教身改情邊依一整為，父等地證該有以裡有用非對好樣華不是流到家造體巴自綠紀語詩子去是安臺問，呢賽導後的舉！全讓大劇身學一海防。\",\"selsect_options\": [\"A\",\"B\"],\"explanations\": [\"員黨想直立族中種有，之去百我期；及包子山史政一來更倒能，臺推業期呢下；我那家色東來子人兒。\"],\"answers\": [\"A\"],\"position\": 1,\"created_at\": \"2019-01-18T21:47:11+08:00\",\"updated_at\": \"2019-01-18T21:47:11+08:00\"}",
                Observation::class.java
            )
            // The second item has three options and a longer English explanation; its apostrophe
            // and double hyphen need no JSON escaping. Its video window keys hold 301 and 306,
            // against 17 and 21 for the first item. Both items use embedded_youtube_id rather than
            // the embedded_video_id key used by the other samples, so they fill a different field.
            val observation2 = gson.fromJson(
                "{\"id\": 2,\"section_id\": 8311,\"embedded_youtube_id\": \"ajGgd9Ld-Wc\",\"video_title\": \"How AI can save our humanity | Kai-Fu Lee\",\"video_start_at\": 301,\"video_end_at\": 306,\"content\": \"李開復是在講啥\",\"selsect_options\": [\"如何把妹\",\"AI人工智慧\",\"幫狗抓跳蚤\"],\"explanations\": [\"AI is massively transforming our world, but there's one thing it cannot do: love. In a visionary talk, computer scientist Kai-Fu Lee details how the US and China are driving a deep learning revolution -- and shares a blueprint for how humans can thrive in the age of AI by harnessing compassion and creativity.\"],\"answers\": [\"AI人工智慧\"],\"position\": 2,\"created_at\": \"2019-01-18T21:47:11+08:00\",\"updated_at\": \"2019-01-18T21:47:11+08:00\"}",
                Observation::class.java
            )

            // Items are added in position order, 1 then 2, so each list index equals position
            // minus one.
            val observations = ArrayList<Observation>().also {
                it.add(observation)
                it.add(observation2)
            }

            // A new list of two observations on every call.
            return observations
        }

        /**
         * Returns two imitation items, ids 100 and 102, both in section 500 with speed normal and
         * the same embedded_video_id. Only id and content differ, so content is the visible way to
         * tell them apart. Their timestamps are UTC with milliseconds and a trailing Z, while
         * every other sample uses second precision with a +08:00 offset. Anything that parses
         * these dates has to accept both forms.
         */
        fun getTestImitations(): ArrayList<Imitation> {
            val gson = Gson()
            // content is a plain English phrase with no escapes, so the parsed text equals the
            // literal exactly.
            val imitation = gson.fromJson(
                "{\"id\": 100,\"section_id\": 500,\"speed\": \"normal\",\"content\": \"hello world\",\"embedded_video_id\": \"235534813\",\"created_at\": \"2019-01-17T05:15:18.132Z\",\"updated_at\": \"2019-01-17T05:15:18.132Z\"}",
                Imitation::class.java
            )

            // The ids skip 101, so code must not derive an imitation's id from its list position.
            val imitation2 = gson.fromJson(
                "{\"id\": 102,\"section_id\": 500,\"speed\": \"normal\",\"content\": \"hello world two\",\"embedded_video_id\": \"235534813\",\"created_at\": \"2019-01-17T05:15:18.132Z\",\"updated_at\": \"2019-01-17T05:15:18.132Z\"}",
                Imitation::class.java
            )

            // Insertion order puts id 100 at index 0 and id 102 at index 1.
            val imitations = ArrayList<Imitation>().also {
                it.add(imitation)
                it.add(imitation2)
            }

            // A new list of two imitations on every call.
            return imitations
        }

        /**
         * Returns one WordChallenges with two arrays: new_word_tests with two entries and
         * learned_word_tests with three. All five are translation tests for word id 429. They
         * share the same four tags, ids 36, 27, 3 and 74, of types character, topic,
         * part_of_speech and alphabet. Both new tests use id 495 and identical text and differ
         * only in the video fields: null in the first, set in the second. One sample therefore
         * exercises the path without videos and the other the path with them.
         */
        fun getTestWordChallenges(): WordChallenges {
            val gson = Gson()
            // The JSON is assembled from many concatenated pieces, and several splits fall inside
            // a token. For example, n plus ull forms null, +0 plus 8:00 forms a time offset, and
            // media URLs are cut mid-path. These join correctly only because nothing sits between
            // the pieces, so moving a boundary must keep both halves adjacent with no added space.
            // The \n and runs of spaces fall between JSON tokens, where the parser ignores them;
            // inside a quoted value they would become part of the text.
            val wordChallenges: WordChallenges = gson.fromJson(
                "{\n  " +
                        "\"new_word_tests\": [\n" +
                        "{\n      \"id\": 495,\n      \"test_type\": \"translation\",\n" +
                        "      \"content\": \"This house ____.\",\n" +
                        "      \"answers\": [\n        " +
                        "\"This house has a small yard.\"\n" +
                        "      ],\n      \"meaning\": \"這間房子有個小庭院\",\n" +
                        "      \"grammar\": null,\n      \"supplementary\": null,\n" +
                        "      \"embedded_video1_id\": null,\n" +
                        "      \"embedded_video1_hash_key\": null,\n" +
                        "      \"embedded_video2_id\": null,\n" +
                        "      \"embedded_video2_hash_key\": null,\n" +
                        "      \"audio_slow\": \"https://media.example/rails/active_storage/blobs/" +
                        "eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBcmtZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9" +
                        "iX2lkIn19--66ace9d530fe6e845ea309b190567ae012992b08/00482_yard_4a.mp3\",\n" +
                        "      \"audio_fast\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMi" +
                        "OnsibWVzc2FnZSI6IkJBaHBBcm9ZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX" +
                        "2lkIn19--103bb686ab335479c8a67112451cea9498cbb754/00482_yard_4b.mp3\",\n" +
                        "      \"section\": null,\n      " +
                        "\"word\": {\n        " +
                        "\"id\": 429,\n        \"audio\": \"https://media.example/rails/active_storage/bl" +
                        "obs/eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBdWNaIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX" +
                        "2lkIn19--61c224f730a368d41de90aba360d1467b2aba925/00482_yard.mp3\",\n        " +
                        "\"tags\": [\n          {\n            \"id\": 36,\n            \"chapter_id\": n" +
                        "ull,\n            \"name\": \"不說你會念錯\",\n            \"tag_type\": \"character\"" +
                        ",\n            \"chapter\": null,\n            \"created_at\": \"2019-03-21T23:11:" +
                        "20+08:00\",\n            \"updated_at\": \"2019-03-21T23:11:20+08:00\"" +
                        "\n          },\n          {\n            \"id\": 27,\n " +
                        " " +
                        "          \"chapter_id\": null,\n            \"name\": \"空間場所\",\n" +
                        "            \"tag_type\": \"topic\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-17T03:18:58+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-17T03:18:58+08:00\"\n          }," +
                        "\n          {\n            \"id\": 3,\n            \"chapter_id\": null,\n" +
                        "            \"name\": \"名詞\",\n            \"tag_type\": \"part_of_speech\",\n " +
                        "           \"chapter\": null,\n            \"created_at\": \"2019-03-09T14:17:59+0" +
                        "8:00\",\n            \"updated_at\": \"2019-03-09T14:17:59+08:00\"\n          }" +
                        ",\n          {\n            \"id\": 74,\n            \"chapter_id\": null,\n         " +
                        "   \"name\": \"Y\",\n            \"tag_type\": \"alphabet\",\n            \"chap" +
                        "ter\": null,\n            \"created_at\": \"2019-04-25T18:14:16+08:00\",\n   " +
                        "         \"updated_at\": \"2019-04-25T18:14:16+08:00\"\n          }\n        " +
                        "]\n      },\n      \"created_at\": \"2019-04-25T18:43:43+08:00\",\n" +
                        "      \"updated_at\": \"2019-04-25T18:58:48+08:00\"\n    },{" +
                        "\n      \"id\": 495,\n      \"test_type\": \"translation\",\n" +
                        "      \"content\": \"This house ____.\",\n" +
                        "      \"answers\": [\n        \"This house has a small yard.\"\n" +
                        "      ],\n" +
                        "      \"meaning\": \"這間房子有個小庭院\",\n      \"grammar\": null,\n " +
                        "     \"supplementary\": null,\n" +
                        "      \"embedded_video1_id\": \"331159469\",\n" +
                        "      \"embedded_video1_hash_key\": \"66851b99f3\",\n" +
                        "      \"embedded_video2_id\": \"331159505\",\n" +
                        "      \"embedded_video2_hash_key\": \"19358eea9f\",\n" +
                        "      \"audio_slow\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcmtZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX" +
                        "2lkIn19--66ace9d530fe6e845ea309b190567ae012992b08/00482_yard_4a.mp3\",\n" +
                        "      \"audio_fast\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcm9ZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--" +
                        "103bb686ab335479c8a67112451cea9498cbb754/00482_yard_4b.mp3\",\n      \"section\": null,\n" +
                        "      \"word\": {\n        \"id\": 429,\n" +
                        "        \"audio\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMi" +
                        "OnsibWVzc2FnZSI6IkJBaHBBdWNaIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX" +
                        "2lkIn19--61c224f730a368d41de90aba360d1467b2aba925/00482_yard.mp3\",\n" +
                        "        \"tags\": [\n" +
                        "          {\n" +
                        "            \"id\": 36,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"不說你會念錯\",\n" +
                        "            \"tag_type\": \"character\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-21T23:11:20+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-21T23:11:20+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 27,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"空間場所\",\n" +
                        "            \"tag_type\": \"topic\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-17T03:18:58+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-17T03:18:58+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 3,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"名詞\",\n" +
                        "            \"tag_type\": \"part_of_speech\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-09T14:17:59+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-09T14:17:59+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 74,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"Y\",\n" +
                        "            \"tag_type\": \"alphabet\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-04-25T18:14:16+08:00\",\n" +
                        "            \"updated_at\": \"2019-04-25T18:14:16+08:00\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      },\n" +
                        "      \"created_at\": \"2019-04-25T18:43:43+08:00\",\n" +
                        "      \"updated_at\": \"2019-04-25T18:58:48+08:00\"\n" +
                        "    }\n],\n  " +
                        "\"learned_word_tests\": [\n    {\n      " +
                        "\"id\": 495,\n      \"test_type\": \"translation\",\n" +
                        "      \"content\": \"This house ____.\",\n" +
                        "      \"answers\": [\n" +
                        "        \"This house has a small yard.\"\n" +
                        "      ],\n" +
                        "      \"meaning\": \"這間房子有個小庭院\",\n" +
                        "      \"grammar\": null,\n" +
                        "      \"supplementary\": null,\n" +
                        "      \"embedded_video1_id\": null,\n" +
                        "      \"embedded_video1_hash_key\": null,\n" +
                        "      \"embedded_video2_id\": null,\n" +
                        "      \"embedded_video2_hash_key\": null,\n" +
                        "      \"audio_slow\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcmtZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--" +
                        "66ace9d530fe6e845ea309b190567ae012992b08/00482_yard_4a.mp3\",\n" +
                        "      \"audio_fast\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcm9ZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--" +
                        "103bb686ab335479c8a67112451cea9498cbb754/00482_yard_4b.mp3\",\n" +
                        "      \"section\": null,\n" +
                        "      \"word\": {\n        " +
                        "\"id\": 429,\n        \"audio\": \"https://media.example/rails/active_storage/blobs/" +
                        "eyJfcmFpbHMiOnsibWVzc2FnZSI6IkJBaHBBdWNaIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--" +
                        "61c224f730a368d41de90aba360d1467b2aba925/00482_yard.mp3\",\n" +
                        "        \"tags\": [\n" +
                        "          {\n" +
                        "            \"id\": 36,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"不說你會念錯\",\n" +
                        "            \"tag_type\": \"character\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-21T23:11:20+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-21T23:11:20+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 27,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"空間場所\",\n" +
                        "            \"tag_type\": \"topic\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-17T03:18:58+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-17T03:18:58+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 3,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"名詞\",\n" +
                        "            \"tag_type\": \"part_of_speech\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-09T14:17:59+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-09T14:17:59+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 74,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"Y\",\n" +
                        "            \"tag_type\": \"alphabet\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-04-25T18:14:16+08:00\",\n" +
                        "            \"updated_at\": \"2019-04-25T18:14:16+08:00\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      },\n" +
                        "      \"created_at\": \"2019-04-25T18:43:43+08:00\",\n" +
                        "      \"updated_at\": \"2019-04-25T18:58:48+08:00\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": 494,\n" +
                        "      \"test_type\": \"translation\",\n" +
                        "      \"content\": \"____ flowers.\",\n" +
                        "      \"answers\": [\n" +
                        "        \"The yard is full of flowers.\",\n" +
                        "        \"The yard’s full of flowers.\"\n" +
                        "      ],\n" +
                        "      \"meaning\": \"院子裡滿滿的都是花\",\n" +
                        "      \"grammar\": null,\n" +
                        "      \"supplementary\": null,\n" +
                        "      \"embedded_video1_id\": null,\n" +
                        "      \"embedded_video1_hash_key\": null,\n" +
                        "      \"embedded_video2_id\": null,\n" +
                        "      \"embedded_video2_hash_key\": null,\n" +
                        "      \"audio_slow\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcmNZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19" +
                        "--b58d0edc4e7009dedbd6d0fc9eaad9a4a255955c/00482_yard_3a.mp3\",\n" +
                        "      \"audio_fast\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcmdZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19" +
                        "--97219f45250c4862d86401be583905e478082669/00482_yard_3b.mp3\",\n" +
                        "      \"section\": null,\n" +
                        "      \"word\": {\n" +
                        "        \"id\": 429,\n" +
                        "        \"audio\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBdWNaIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19" +
                        "--61c224f730a368d41de90aba360d1467b2aba925/00482_yard.mp3\",\n" +
                        "        \"tags\": [\n" +
                        "          {\n" +
                        "            \"id\": 36,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"不說你會念錯\",\n" +
                        "            \"tag_type\": \"character\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-21T23:11:20+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-21T23:11:20+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 27,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"空間場所\",\n" +
                        "            \"tag_type\": \"topic\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-17T03:18:58+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-17T03:18:58+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 3,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"名詞\",\n" +
                        "            \"tag_type\": \"part_of_speech\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-09T14:17:59+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-09T14:17:59+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 74,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"Y\",\n" +
                        "            \"tag_type\": \"alphabet\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-04-25T18:14:16+08:00\",\n" +
                        "            \"updated_at\": \"2019-04-25T18:14:16+08:00\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      },\n" +
                        "      \"created_at\": \"2019-04-25T18:43:39+08:00\",\n" +
                        "      \"updated_at\": \"2019-04-25T18:58:44+08:00\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"id\": 493,\n" +
                        "      \"test_type\": \"translation\",\n" +
                        "      \"content\": \"Let's run ____.\",\n" +
                        "      \"answers\": [\n" +
                        "        \"Let's run in the yard.\"\n" +
                        "      ],\n" +
                        "      \"meaning\": \"我們一起在院子裡跑部吧!\",\n" +
                        "      \"grammar\": null,\n" +
                        "      \"supplementary\": null,\n" +
                        "      \"embedded_video1_id\": null,\n" +
                        "      \"embedded_video1_hash_key\": null,\n" +
                        "      \"embedded_video2_id\": null,\n" +
                        "      \"embedded_video2_hash_key\": null,\n" +
                        "      \"audio_slow\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBclVZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--" +
                        "5ac7e32eeaa6b792f7d10ade96df8fcc712f9a93/00482_yard_2a.mp3\",\n" +
                        "      \"audio_fast\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBcllZIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19--" +
                        "48888aa4db92fd0753d63618da974274499d9039/00482_yard_2b.mp3\",\n" +
                        "      \"section\": null,\n" +
                        "      \"word\": {\n" +
                        "        \"id\": 429,\n" +
                        "        \"audio\": \"https://media.example/rails/active_storage/blobs/eyJfcmFpbHMiOnsi" +
                        "bWVzc2FnZSI6IkJBaHBBdWNaIiwiZXhwIjpudWxsLCJwdXIiOiJibG9iX2lkIn19" +
                        "--61c224f730a368d41de90aba360d1467b2aba925/00482_yard.mp3\",\n" +
                        "        \"tags\": [\n" +
                        "          {\n" +
                        "            \"id\": 36,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"不說你會念錯\",\n" +
                        "            \"tag_type\": \"character\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-21T23:11:20+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-21T23:11:20+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 27,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"空間場所\",\n" +
                        "            \"tag_type\": \"topic\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-17T03:18:58+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-17T03:18:58+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 3,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"名詞\",\n" +
                        "            \"tag_type\": \"part_of_speech\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-03-09T14:17:59+08:00\",\n" +
                        "            \"updated_at\": \"2019-03-09T14:17:59+08:00\"\n" +
                        "          },\n" +
                        "          {\n" +
                        "            \"id\": 74,\n" +
                        "            \"chapter_id\": null,\n" +
                        "            \"name\": \"Y\",\n" +
                        "            \"tag_type\": \"alphabet\",\n" +
                        "            \"chapter\": null,\n" +
                        "            \"created_at\": \"2019-04-25T18:14:16+08:00\",\n" +
                        "            \"updated_at\": \"2019-04-25T18:14:16+08:00\"\n" +
                        "          }\n" +
                        "        ]\n" +
                        "      },\n" +
                        "      \"created_at\": \"2019-04-25T18:43:36+08:00\",\n" +
                        "      \"updated_at\": \"2019-04-25T18:58:41+08:00\"\n" +
                        "    }\n" +
                        "  ]\n" +
                        "}",
                WordChallenges::class.java)
            // learned_word_tests run in descending id order: 495, 494, 493. Learned test 495
            // mirrors the first new test, with null video fields. Test 494 accepts two answers:
            // The yard is full of flowers, and a contracted form written with a typographic
            // apostrophe. A comparison by exact string equality would not match that contraction
            // typed with a plain ASCII apostrophe. Test 493 uses a plain apostrophe in Let's, so
            // the sample covers both apostrophe forms.
            return wordChallenges
        }
    }
}
