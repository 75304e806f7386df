<@json.object><@json.array items=[1] ; v></@json.array></@json.object>
