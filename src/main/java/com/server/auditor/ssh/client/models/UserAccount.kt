/*
 * Two sealed hierarchies, so a when over either one can be exhaustive. UserAccount tells the
 * account kinds apart, and MenuHeaderType names the header the drawer shows.
 */
package com.server.auditor.ssh.client.models

/**
 * The kinds of account the drawer header tells apart.
 */
sealed class UserAccount

class NoAccountUser : UserAccount()
class PersonalUser : UserAccount()
class BasicUser : UserAccount()
class StarterUser : UserAccount()
/**
 * The only account kind that carries data, its password.
 */
class PasswordProtectedUser(val password: String) : UserAccount()
class ProUser : UserAccount()
class PremiumUser : UserAccount()
class TeamOwnerUser : UserAccount()
class TeamAdminUser : UserAccount()
class TeamMemberUser : UserAccount()
class TeamFeatureUser : UserAccount()

/**
 * Which of the drawer's three headers an account gets.
 */
sealed class MenuHeaderType

/**
 * Each header type is an object, so there is a single instance of each and they compare by
 * identity.
 */
object NoAccountHeaderType : MenuHeaderType()
object PremiumHeaderType : MenuHeaderType()
object TeamHeaderType : MenuHeaderType()
