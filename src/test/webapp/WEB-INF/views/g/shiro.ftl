[<@shiro.hasPermission name="/g/perm">HAS</@shiro.hasPermission><@shiro.lacksPermission name="/g/perm">LACKS</@shiro.lacksPermission>]
